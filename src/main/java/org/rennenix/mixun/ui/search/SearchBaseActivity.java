/*
 * Provides a generic search host that can be started from anywhere through startSearch, using the
 * application context. The search_type extra picks the fragment for the fr_search container; only
 * type 0, SearchFragment, is handled. On every resume the input is made focusable and focused, and
 * ShowKeyboardTask is scheduled 500 ms later. getSearchInput exposes the input to code that holds
 * this activity.
 */
package org.rennenix.mixun.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.ui.BaseActivity;

/**
 * search base activity
 * 
 *
 */
public class SearchBaseActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private int searchType;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	EditText searchInput;
	private TextView backButton;
	private android.support.v4.app.Fragment fragment;
	private Timer timer;

	/**
	 * search specify type
	 * @param searchType search type
	 */
	public static void startSearch(int searchType) {
		// Starting from the application context instead of an activity requires
		// FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP removes any activities stacked above an existing
		// instance.
		Context context = AppState.getInstance().getContext();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("search_type", searchType);
		intent.setClass(context, SearchBaseActivity.class);
		context.startActivity(intent);
	}

	/**
	 * handle intent
	 * 
	 * @see Intent
	 * @param intent
	 */
	@Override
	public void handleIntent(Intent intent) {
		// A missing extra defaults to 0, which selects the SearchFragment case in initData.
		searchType = intent.getIntExtra("search_type", 0);
		super.handleIntent(intent);
	}

	/**
	 * get layout id
	 * 
	 * @return layout id
	 */
	@Override
	public int getLayoutId() {
		return R.layout.search_base_activity;
	}

	/**
	 * init activity view
	 */
	@Override
	public void initViews() {
		searchInput = (EditText) findViewById(R.id.et_search_contactor);
		backButton = (TextView) findViewById(R.id.tv_search_back);
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
	}

	/**
	 * get activity data
	 */
	@Override
	public void initData() {
		// Any searchType other than 0 leaves fr_search without a fragment.
		switch (searchType) {
		case 0: {
			fragment = new SearchFragment(this);
			transaction.add(R.id.fr_search, fragment);
			transaction.commit();
			break;
		}
		}
	}

	/**
	 * do something after init
	 */
	@Override
	public void afterInit() {
		super.afterInit();
		backButton.setOnClickListener(this);
	}

	/**
	 * Did Result when click
	 * 
	 * @see View.OnClickListener
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back text view is handled, and it finishes with the default transition.
		case R.id.tv_search_back: {
			finish();
			break;
		}
		}
	}

	/**
	 * Did provide lifecycle dispatch of activity on create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
	}

	/**
	 * Did provide lifecycle dispatch of activity on resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
		timer = new Timer();
		// The task runs once, 500 ms later, on the Timer's own thread rather than the main thread.
		timer.schedule(new ShowKeyboardTask(this), 500);
	}

	/**
	 * Did provide lifecycle dispatch of activity on pause
	 */
	@Override
	protected void onPause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	/**
	 * get the input text box of searching
	 * @return search input text box
	 */
	public EditText getSearchInput() {
		return searchInput;
	}

}
