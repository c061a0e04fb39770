/*
 * Holds the view references for one row of a ChatListAdapter list and is tied to its owning
 * adapter. The constructor sets only owner, so every view field is null until filled. Being
 * package-private, these fields are read and written directly by code in this package.
 */
package org.rennenix.mixun.ui.session;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.rennenix.mixun.ui.widget.CircleImageView;

public class ViewHolder {

    final ChatListAdapter owner;

    FrameLayout frameView;

    LinearLayout rootView;
    LinearLayout contentView;

    RelativeLayout containerView;
    RelativeLayout talkLayout;

    TextView talkContent;
    TextView inName;
    TextView msgTime;
    TextView sysMsg;

    TextView fileName;
    TextView fileSize;
    TextView actionView;
    TextView fileStatus;
    TextView voiceTime;
    TextView leftStatus;
    TextView rightStatus;

    ImageView voiceIn;
    ImageView voiceOut;
    ImageView imageView;
    ImageView fileIcon;

    CircleImageView leftIcon;
    CircleImageView rightIcon;
    RelativeLayout leftIconLayout;
    RelativeLayout rightIconLayout;
    ProgressBar fileProgress;
    ProgressBar leftSending;
    ProgressBar rightSending;

    RelativeLayout checkLayout;
    CheckBox checkBox;

    public ViewHolder(ChatListAdapter adapter) {
        this.owner = adapter;
    }
}
