/*
 * The main screen: three tabs (sessions, rooms, contacts) in a ViewPager, the left drawer with
 * DrawerFragment, an options menu (search, more) whose "more" opens the action sheet (check
 * update, restart). A drawer entry is only remembered on click; MainDrawerListener opens it once
 * the drawer has closed. Share intents handed on from Splash or Login (extra "share") are passed
 * to ShareActivity. The main screen needs the push service, so it starts it.
 */
package org.rennenix.mixun.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.http.ServerAddress;
import org.rennenix.mixun.ui.cloud.CloudFileActivity;
import org.rennenix.mixun.ui.contacts.ContactsFragment;
import org.rennenix.mixun.ui.contacts.SearchContactActivity;
import org.rennenix.mixun.ui.custom.ActionSheetDialog;
import org.rennenix.mixun.ui.drawer.DrawerFragment;
import org.rennenix.mixun.ui.gallery.GalleryActivity;
import org.rennenix.mixun.ui.gallery.GalleryMode;
import org.rennenix.mixun.ui.room.AddRoomActivity;
import org.rennenix.mixun.ui.room.RoomListFragment;
import org.rennenix.mixun.ui.search.SearchActivity;
import org.rennenix.mixun.ui.search.SearchBaseActivity;
import org.rennenix.mixun.ui.session.SessionFragment;
import org.rennenix.mixun.ui.setting.SettingActivity;
import org.rennenix.mixun.ui.share.ShareActivity;
import org.rennenix.mixun.ui.update.UpdateChecker;
import org.rennenix.mixun.ui.update.UpdateManager;
import org.rennenix.mixun.ui.update.helper.DefaultUpdateInfoParser;
import org.rennenix.mixun.util.ToastUtils;

public class MainActivity extends BaseActivity {

    static String TAG = MainActivity.class.getSimpleName();

    DrawerLayout drawerLayout;
    ViewPager viewPager;
    /**
     * Read by onPrepareOptionsMenu to hide every menu item. It is package-visible, and nothing in
     * this class writes it.
     */
    boolean drawerOpen = false;
    /**
     * -1 means no pending drawer entry. setSelectedDrawerItem only stores the id here.
     */
    int selectedDrawerItemId = -1;
    ActionSheetDialog popupMenu;
    /**
     * The view whose fade hideAnimated started last. A second call before the first fade ends
     * overwrites it.
     */
    View animatedView;

    /**
     * Index order must match the pager positions set in initData: 0 sessions, 1 rooms, 2 contacts.
     * selectTab relies on this.
     */
    private View[] tabs;
    private View newFriendBadge;
    private View loadingView;

    /**
     * Opens (or brings back) the main screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // With these flags, an existing instance is brought to the top and receives the intent
        // through onNewIntent instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // Android requires NEW_TASK when starting an activity from a context that is not an
            // Activity, such as a service or the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        // a share from outside the app, carried through Splash/Login
        if (intent != null && intent.getBooleanExtra("share", false)) {
            // The copy keeps action, data and the other extras. Removing share stops ShareActivity
            // from seeing it, and setFlags(0) drops whatever flags the incoming intent carried.
            Intent share = new Intent(intent);
            share.removeExtra("share");
            share.setFlags(0);
            share.setClass(this, ShareActivity.class);
            startActivity(share);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_main);
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        tabs = new View[]{findViewById(R.id.tab_chat), findViewById(R.id.tab_room), findViewById(R.id.tab_contact)};
        newFriendBadge = findViewById(R.id.iv_new_friend);
        loadingView = findViewById(R.id.ll_loading);
    }

    @Override
    public void initData() {
        SparseArray fragments = new SparseArray();
        fragments.put(0, new SessionFragment());
        fragments.put(1, new RoomListFragment());
        fragments.put(2, new ContactsFragment());
        // With three pages, a limit of 2 keeps both other pages alive from any page; from page 0,
        // pages 1 and 2 are both within two.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager(), fragments));
        // Set by hand because the page-change listener is attached only later, in afterInit.
        selectTab(0);

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_drawer, DrawerFragment.newInstance()).commit();

        popupMenu = new ActionSheetDialog(this);
        popupMenu.addItem(getString(R.string.main_menu_check_update));
        popupMenu.addItem(getString(R.string.main_menu_restart));
        popupMenu.setListener(new MainMenuListener(this));
    }

    @Override
    public void afterInit() {
        // One listener instance serves all three tabs.
        TabClickListener tabClickListener = new TabClickListener(this);
        for (View tab : tabs) {
            tab.setOnClickListener(tabClickListener);
        }
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
        drawerLayout.addDrawerListener(new MainDrawerListener(this));
        // A layout without a toolbar simply gets no drawer toggle icon.
        if (getToolbar() != null) {
            getToolbar().setNavigationIcon(new DrawerArrowDrawable(this));
            getToolbar().setNavigationOnClickListener(new NavToggleListener(this));
        }
    }

    /** Marks the tab of the page shown. */
    void selectTab(int position) {
        // Every other tab is cleared; a position outside 0 to 2 clears all three.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_option_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // no options while the drawer is open
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_menu_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (item.getItemId() == R.id.option_menu_more) {
            popupMenu.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public void setSelectedDrawerItem(int id) {
        selectedDrawerItemId = id;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    void openProfile() {
        startActivity(new Intent(this, MyInfoActivity.class));
    }

    void openAddContact() {
        startActivity(new Intent(this, SearchContactActivity.class));
    }

    void openAddRoom() {
        startActivity(new Intent(this, AddRoomActivity.class));
    }

    void openCloudFile() {
        startActivity(new Intent(this, CloudFileActivity.class));
    }

    void openGallery() {
        GalleryActivity.start(this, GalleryMode.DISPLAY);
    }

    void openToolbox() {
        SearchBaseActivity.startSearch(0);
    }

    void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    void openOtp() {
        String code = AppController.getOtpManager().getCode(this);
        // A null code shows a toast instead of the dialog. The dialog's confirm button has no
        // listener, so it only dismisses.
        if (code == null) {
            ToastUtils.showToast(this, R.string.otp_not_available);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.otp_title).setMessage(code)
                    .setPositiveButton(R.string.global_action_confirm, null).show();
        }
    }

    void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    void checkUpdate(boolean showLatestToast) {
        UpdateChecker checker = UpdateManager.getInstance(getApplicationContext());
        // The callback is set before checkUpdate starts, and showLatestToast is passed on to the
        // handler. The checker receives the application context, not this activity.
        checker.setCallback(new UpdateResultHandler(this, checker, showLatestToast));
        checker.checkUpdate(ServerAddress.of("http://market.example/roms/app/new_update.txt"), new DefaultUpdateInfoParser());
    }

    public void showNewFriendBadge() {
        // Stops any fade running on the badge before it is made visible again.
        newFriendBadge.clearAnimation();
        newFriendBadge.setVisibility(View.VISIBLE);
    }

    public void hideNewFriendBadge() {
        // Fades only a visible badge, so repeated calls do not restart the animation.
        if (newFriendBadge.getVisibility() == View.VISIBLE) {
            hideAnimated(newFriendBadge);
        }
    }

    /** The rooms are shown: the loading cover over the tabs goes away. */
    public void onRoomListLoaded() {
        // Like the badge, the cover fades only while it is still visible.
        if (loadingView.getVisibility() == View.VISIBLE) {
            hideAnimated(loadingView);
        }
    }

    /**
     * Visibility is not changed here. HideAnimationListener receives this activity, and
     * animatedView records which view the fade belongs to.
     */
    private void hideAnimated(View view) {
        animatedView = view;
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        animation.setAnimationListener(new HideAnimationListener(this));
        view.startAnimation(animation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. handleIntent then forwards
        // a share that arrives while this instance is already running.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service start is issued before super.onCreate, so it comes before everything the
        // base class does during creation.
        AppController.startMiXunService(this);
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        AppController.removeActivity(this);
    }
}
