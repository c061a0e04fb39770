/*
 * Lists a room's question tags and lets the user add one. initData builds a TagListAdapter over
 * the tags list and then starts LoadTagListTask to fill it for roomId. The menu's add item opens
 * the reused PopupDialog with a text field. Confirm goes to AddTagClickListener, which receives
 * that EditText, and cancel goes to HideInputClickListener. A missing roomid aborts the screen.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.custom.PopupDialog;

public class QuestionTagActivity extends BaseActivity{

    protected static final String TAG = QuestionTagActivity.class.getSimpleName();
    String roomId;
    /**
     * Given to TagListAdapter in initData and filled by LoadTagListTask.
     */
    List<RoomAlias> tags = new LinkedList<RoomAlias>();
    TagListAdapter tagAdapter;
    private ListView tagList;
    PopupDialog inputDialog;

    public static void start(Context context, String roomId){
        Intent i = new Intent();
        i.setClass(context, QuestionTagActivity.class);
        i.putExtra("roomid", roomId);
        context.startActivity(i);
    }


    private void showAddTagDialog(){
        // A new input view is inflated on every call, so a previous entry is not carried into the
        // next dialog, while the PopupDialog instance itself is reused.
        View root = LayoutInflater.from(this)
                .inflate(R.layout.popup_edittext_view, null);
        inputDialog.setContentView(root);

        EditText et = (EditText)root.findViewById(R.id.et_input);
        et.setHint(getString(R.string.room_question_tag_input_name));
        // LengthFilter caps the name at 10 characters. Further typing is refused, and pasted text
        // is cut to fit.
        et.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10)});

        // The listener receives the EditText itself, so it reads the text when confirm is pressed,
        // not when the dialog opens.
        inputDialog.setConfirmButton(R.string.global_action_confirm, new AddTagClickListener(this,et));
        inputDialog.setCancelButton(R.string.global_action_cancel, new HideInputClickListener(this));

        inputDialog.show();
    }

    @Override
    public void handleIntent(Intent intent) {
        roomId = intent.getStringExtra("roomid");
        // roomid is required, since the adapter and the loading task both work per room.
        if (TextUtils.isEmpty(roomId)) {
            throw new RuntimeException("Parameter cann't be null");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.room_question_tag_activity;
    }

    @Override
    public void initViews() {
        tagList = (ListView)this.findViewById(R.id.lv_tag);
        inputDialog = new PopupDialog(this);
    }

    @Override
    public void initData() {
        tagAdapter = new TagListAdapter(this, tags, R.layout.room_question_tag_list_item,roomId);
        tagList.setAdapter(tagAdapter);
        // Runs on AsyncTask's default executor, after the adapter is attached.
        new LoadTagListTask(this).execute(new String[]{roomId});
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.room_question_tag_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.option_menu_add:
                showAddTagDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onToolbarReady() {
        this.setTitleRes(R.string.room_question_tag_toolbar_title);
    }


}
