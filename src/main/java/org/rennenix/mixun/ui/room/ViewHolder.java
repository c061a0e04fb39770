/*
 * Plain holder of widget references for one row of a list owned by a ChatListAdapter; all fields
 * are package-private and stay null until code outside this class assigns them.
 */
package org.rennenix.mixun.ui.room;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.rennenix.mixun.ui.widget.CircleImageView;

class ViewHolder{
	/**
	 * The adapter that created this holder; it is not read inside this class.
	 */
	final ChatListAdapter owner;
	
	ViewHolder(ChatListAdapter _owner){
		owner = _owner;
	}
    
    TextView  titleText;
    TextView  subtitleText; 
    TextView  dateText;         
    TextView  countText;
    ImageView iconImage;
    CheckBox  checkBox; 
   
	CircleImageView avatar;
   
    TextView tagText; 
    TextView contentText;  
    TextView hintText;
    TextView statusText; 
    TextView errorText; 
    ProgressBar progressBar; 
    TextView detailText;
    ImageView actionIcon;
    ProgressBar loadingBar; 
    TextView actionText;
   
    TextView labelText;        
    TextView timeText;          
    TextView nameText;
    CircleImageView secondAvatar;           
   
    RelativeLayout emptyLayout;
   
    FrameLayout frameLayout;
    TextView sizeText;
    TextView extraText; 
    ImageView statusIcon;     
    ImageView thumbView;
    LinearLayout headerLayout;   
    TextView senderText; 
    RelativeLayout contentLayout; 
    LinearLayout bottomLayout;
    TextView footerText;
   
    RelativeLayout toolbarLayout;
    ProgressBar refreshBar;
}
