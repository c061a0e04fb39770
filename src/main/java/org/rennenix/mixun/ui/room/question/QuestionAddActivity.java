/*
 * Lets the user write a question for a room, or edit one, and choose one tag for it. The tags list
 * is shared state: LoadTagsTask, TagSyncTask and TagEventSubscriber add to it or remove from it,
 * and then call renderTags to rebuild the chips. TagSelectListener writes selectedTag, and
 * QuestionPublishListener reads questionInput and selectedTag to submit. With a question uuid, the
 * stored poll's text and tag are pre-loaded. The options menu leads to QuestionTagActivity, and
 * that item is shown only when managerFlag is true.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.widget.FlowLayout;
import org.rennenix.mixun.ui.widget.FlowLayoutParams;
import org.rennenix.mixun.util.DeviceUtils;

public class QuestionAddActivity extends BaseActivity{

    protected static final String TAG = QuestionAddActivity.class.getSimpleName();
    String roomId;
    String questionUuid;

    FlowLayout tagContainer;
    EditText questionInput;
    TextView publishButton;

    boolean managerFlag;
    boolean timedOut;

    /**
     * Backing list for the tag chips. renderTags draws exactly one chip per entry, in list order.
     */
    List<RoomAlias> tags = new ArrayList<RoomAlias>();
    /**
     * Null means no chip has been chosen. renderTags matches it to a chip by name, not by
     * identity.
     */
    RoomAlias selectedTag;
    boolean tagsLoading = false;
    PollEntity question;

    /**
     * Only roomid is set and question_uuid is left out, so a screen opened this way is always in
     * create mode.
     */
    public static void start(Context context, String roomId){
        Intent i = new Intent();
        i.setClass(context, QuestionAddActivity.class);
        i.putExtra("roomid", roomId);
        context.startActivity(i);
    }

    /**
     * Clears the container first, so calling this after every list change never duplicates chips.
     * Each chip stores its RoomAlias as its view tag, and TagSelectListener reads it back.
     */
    final void renderTags(){
        tagContainer.removeAllViews();
        // Sizes are converted from dp to pixels, so spacing keeps its physical size on any screen
        // density. Each chip gets a 5dp margin on every side and 5dp by 15dp vertical and
        // horizontal padding.
        int separator = (int) DeviceUtils.dpToPx(5);
        int v_padding = (int) DeviceUtils.dpToPx(5);
        int h_padding = (int) DeviceUtils.dpToPx(15);
        for(RoomAlias tag : tags){
            FlowLayoutParams lp = new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(separator,separator,separator,separator);

            CheckedTextView tagView = new CheckedTextView(this);
            tagView.setLayoutParams(lp);
            tagView.setPadding(h_padding,v_padding,h_padding,v_padding);
            tagView.setText(tag.name);

            tagView.setGravity(Gravity.CENTER);
            tagView.setTextColor(getResources().getColorStateList(R.color.tag_text));
            tagView.setTextSize(16.0f);
            tagView.setBackgroundResource(R.drawable.shape_toggle_uncheck);

            tagView.setTag(tag);

            // Matching by name lets a selectedTag built from question.tag, which is a fresh
            // RoomAlias, still check the chip for the loaded alias with the same name.
            if(selectedTag != null && selectedTag.name.equals(tag.name)){
                tagView.setChecked(true);
                tagView.setBackgroundResource(R.drawable.shape_toggle_checked);
            }

            tagView.setOnClickListener(new TagSelectListener(this));

            tagContainer.addView(tagView);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        roomId = intent.getStringExtra("roomid");
        if (TextUtils.isEmpty(roomId)) {
            throw new RuntimeException("Parameter cann't be null");
        }
        // Optional. When it is present, initData loads the existing question for editing.
        questionUuid = intent.getStringExtra("question_uuid");
    }

    @Override
    public int getLayoutId() {
        return R.layout.room_question_add_activity;
    }

    @Override
    public void initViews() {
        tagContainer = (FlowLayout)this.findViewById(R.id.fl_tag_container);
        questionInput = (EditText)this.findViewById(R.id.et_question_content);
        publishButton = (TextView)this.findViewById(R.id.btn_question_publish);
    }

    @Override
    public void initData() {
        if(!TextUtils.isEmpty(questionUuid)){
            // In edit mode, the poll's tag string is wrapped in a new RoomAlias so renderTags can
            // pre-check the matching chip once the tags arrive.
            question = DatabaseManager.getQuestionStore().getByUuid(questionUuid);
            selectedTag = new RoomAlias();
            selectedTag.name = question.tag;
            selectedTag.roomId = roomId;

            questionInput.setText(question.content);
            // Puts the cursor at the end of the loaded question text.
            questionInput.setSelection(question.content.length());
        }

        new LoadRoomStateTask(this).executeOnExecutor(ThreadPools.fixedPool, new Void[0]);

        // LoadTagsTask reads the locally stored aliases and, when it finishes, starts TagSyncTask.
        // The chips are therefore drawn from local data first and redrawn after the server sync.
        new LoadTagsTask(this).executeOnExecutor(ThreadPools.fixedPool, roomId);
    }

    @Override
    public void afterInit() {
        publishButton.setOnClickListener(new QuestionPublishListener(this));
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
        MessageBus.register2(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.room_question_option_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        MessageBus.unregister2(this);
        super.onDestroy();
    }

    public void onEventMainThread(BusMessage message) {
        // Event id 24 routes bus messages to TagEventSubscriber, which adds or removes tags and
        // re-renders.
        MessageBus.dispatch(message, new TagEventSubscriber(this, 24));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.option_menu_question_tag:
                QuestionTagActivity.start(this, roomId);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem tag = menu.findItem(R.id.option_menu_question_tag);
        MenuItem search = menu.findItem(R.id.option_menu_question_search);
        search.setVisible(false);
        // The search item is always hidden, and the tag-management item follows managerFlag.
        tag.setVisible(managerFlag);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onToolbarReady() {
        this.setTitleRes(R.string.room_question_add_toolbar_title);
    }
}
