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

    FrameLayout imageContainer;

    LinearLayout leftContainer;
    LinearLayout rightContainer;

    RelativeLayout leftBubble;
    RelativeLayout rightBubble;

    TextView contentText;
    TextView nameText;
    TextView dateText;
    TextView tipText;

    TextView fileNameText;
    TextView fileSizeText;
    TextView linkText;
    TextView previewText;
    TextView durationText;
    TextView sizeText;
    TextView timeText;

    ImageView readIcon;
    ImageView failIcon;
    ImageView imageView;
    ImageView playIcon;

    CircleImageView avatarView;
    CircleImageView peerAvatarView;
    RelativeLayout fileBubble;
    RelativeLayout audioBubble;
    ProgressBar downloadProgress;
    ProgressBar sendProgress;
    ProgressBar loadingBar;

    RelativeLayout videoBubble;
    CheckBox selectBox;

    public ViewHolder(ChatListAdapter adapter) {
        this.owner = adapter;
    }
}
