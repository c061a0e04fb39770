/*
 * Lets the user write or edit an answer to one question in a room. handleIntent reads the room and
 * question ids, plus an optional answer id. initData fills the question header from the media
 * store and, when an answer id is given, pre-fills the input with that stored comment. afterInit
 * hands the click to AnswerPublishListener, which reads contentInput, publishButton, roomId and
 * questionUuid directly from this activity. Between onCreate and onDestroy the activity is
 * registered on MessageBus, and bus messages are routed to AnswerEventSubscriber with event id 23.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.ui.BaseActivity;

public class AnswerAddActivity extends BaseActivity {

    protected static final String TAG = AnswerAddActivity.class.getSimpleName();
    String roomId;
    String questionUuid;
    String answerUuid;
    TextView questionView;
    TextView answersView;
    TextView tagView;
    EditText contentInput;
    TextView publishButton;

    @Override
    public void handleIntent(final Intent intent) {
        roomId = intent.getStringExtra("roomid");
        questionUuid = intent.getStringExtra("question_uuid");
        // Both ids are required, so an intent missing either one aborts the screen with an
        // exception instead of opening an empty form.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(questionUuid)) {
            throw new RuntimeException("Parameter error.");
        }
        // Optional. When it is present, initData switches to edit mode and loads the existing
        // answer text.
        answerUuid = intent.getStringExtra("answer_uuid");
    }

    @Override
    public int getLayoutId() {
        return R.layout.room_answer_add_activity;
    }

    @Override
    public void initViews() {
        questionView = (TextView)this.findViewById(R.id.tv_question);
        answersView = (TextView)this.findViewById(R.id.tv_answers);
        tagView = (TextView)this.findViewById(R.id.tv_tag);
        contentInput = (EditText)this.findViewById(R.id.et_question_content);
        publishButton = (TextView)this.findViewById(R.id.tv_answer_publish);
        // Lets a long question scroll inside its own view.
        questionView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void initData() {
        PollEntity question = DatabaseManager.getQuestionStore().getByUuid(questionUuid);
        // When no poll matches the uuid, the header views keep their layout defaults.
        if(question != null){
            questionView.setText(question.content);
            tagView.setText(question.tag);
            String statFmt = getString(R.string.room_question_answers_count);
            // The resource string is used as a format pattern with question.count as its one
            // argument, so a count of 3 puts 3 into that slot.
            String text = String.format(statFmt, question.count);
            answersView.setText(text);
        }

        if(!TextUtils.isEmpty(answerUuid)){
            Comment comment = DatabaseManager.getAnswerStore().getByUuid(answerUuid);
            contentInput.setText(comment.content);
            // Puts the cursor after the pre-filled text, so a 12-character answer gives selection
            // 12 and typing appends.
            contentInput.setSelection(comment.content.length());
        }
    }

    @Override
    public void afterInit() {
        publishButton.setOnClickListener(new AnswerPublishListener(this));
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
        // Registration is paired with the unregister in onDestroy, so events stop reaching a
        // destroyed screen.
        MessageBus.register2(this);
    }

    @Override
    protected void onDestroy() {
        MessageBus.unregister2(this);
        super.onDestroy();
    }

    public void onEventMainThread(BusMessage message) {
        // Called by the bus on the main thread. Each message is passed to a new
        // AnswerEventSubscriber bound to event id 23.
        MessageBus.dispatch(message, new AnswerEventSubscriber(this, 23));
    }

    @Override
    public void onToolbarReady() {
        this.setTitleRes(R.string.room_answer_add_toolbar_title);
    }

}
