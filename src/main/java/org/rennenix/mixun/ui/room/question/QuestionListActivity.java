/*
 * Shows a room's question list and a single question's detail in the same container, fl_root_view,
 * by swapping between two fragment instances created once in initViews. initData shows the detail
 * directly when a question uuid was passed, and the list otherwise. onExported moves from the list
 * to the detail of the given question. A back press on the detail returns to the list, and only a
 * back press on the list leaves the activity. The ismanager extra is forwarded to both fragments
 * in their argument bundles.
 */
package org.rennenix.mixun.ui.room.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.util.Logger;

public class QuestionListActivity extends BaseActivity implements ExportResultListener{
	
	protected static final String TAG = QuestionListActivity.class.getSimpleName();
	String roomId;
	private String questionUuid;
	private QuestionListFragment listFragment;
	private QuestionDetailFragment answerFragment;
	private FragmentManager fragmentManager;
	boolean managerFlag;
	
	public static void start(Activity activity, String roomId, String questionUuid){
		Intent i = new Intent();
		i.setClass(activity, QuestionListActivity.class);
		// NEW_TASK allows starting from any activity context. Because CLEAR_TOP is also set,
		// Android ignores REORDER_TO_FRONT. An existing instance in the task is brought forward,
		// and the activities above it are cleared.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra("roomid", roomId);
		i.putExtra("question_uuid", questionUuid);
		activity.startActivity(i);
	}


	@Override
	public void handleIntent(Intent intent) {
		roomId = intent.getStringExtra("roomid");
		questionUuid = intent.getStringExtra("question_uuid");
		// Defaults to false. start() never puts ismanager, so screens opened through start() run
		// as non-manager.
		managerFlag = intent.getBooleanExtra("ismanager", false);
	}

	@Override
	public void onExported(String lastQuestionUuid) {
		// While the detail is already visible, a new export is ignored, so the detail keeps the
		// question it is showing.
		boolean isVisible = answerFragment.isVisible();
		if(isVisible){
			Logger.debug(TAG,"answer fragment is visible...");
			return;
		}
		
		// A fresh bundle is built each time so the detail fragment receives lastQuestionUuid
		// together with the room id and manager flag.
		Bundle args = new Bundle();
		args.putString("roomid", roomId);
		args.putString("question_uuid", lastQuestionUuid);
		args.putBoolean("ismanager", isManager());
		answerFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_root_view, this.answerFragment);
        fragmentTransaction.commit();
	}
	

	@Override
	public int getLayoutId() {
		return R.layout.room_question_list_activity;
	}

	@Override
	public void initViews() {
		listFragment = QuestionListFragment.newInstance();
		answerFragment = QuestionDetailFragment.newInstance();
	}

	@Override
	public void initData() {
		// The room info fetch runs on AsyncTask's default executor, in parallel with setting up
		// the first fragment.
		new RefreshQuestionStateTask(this).execute(new Void[0]);
		this.fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        // An empty or missing uuid opens the list. Any other value opens that question's detail.
        if(TextUtils.isEmpty(questionUuid)){
        	Bundle args = new Bundle();
    		args.putString("roomid", roomId);
    		args.putBoolean("ismanager", isManager());
    		listFragment.setParams(args);
    		fragmentTransaction.add(R.id.fl_root_view, listFragment);	
        }else{
        	Bundle args = new Bundle();
    		args.putString("roomid", roomId);
    		args.putString("question_uuid", questionUuid);
    		args.putBoolean("ismanager", isManager());
    		answerFragment.setArguments(args);
        	fragmentTransaction.add(R.id.fl_root_view, answerFragment);
        }
        
        fragmentTransaction.commit();
	}

	@Override
	public void onBackClicked() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back from the detail replaces it with the list, and no back stack is used. A second back
		// press then reaches super and closes the activity.
		boolean isVisible = answerFragment.isVisible();
		if(isVisible){
			Bundle args = new Bundle();
    		args.putString("roomid", roomId);
    		args.putBoolean("ismanager", isManager());
    		listFragment.setParams(args);
	        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
	        fragmentTransaction.replace(R.id.fl_root_view, this.listFragment);
	        fragmentTransaction.commit();
		}else{
			super.onBackPressed();	
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}
	
	/**
	 * 是否管理员
	 */
	public boolean isManager(){
		return this.managerFlag;
	}

}
