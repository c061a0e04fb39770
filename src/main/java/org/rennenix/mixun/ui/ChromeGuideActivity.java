/*
 * Presents a full-screen, title-less pager of seven Chrome guide pages. initData builds one empty
 * ImageView per entry in guideImages and gives that list to ChromeGuidePagerAdapter. The same
 * adapter is also registered as the pager's page-change listener, and the pager starts at page 0.
 * The screen width and height are recorded in package-visible fields at that moment.
 */
package org.rennenix.mixun.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;

public class ChromeGuideActivity extends BaseActivity {

    protected static final String logTag = ChromeGuideActivity.class.getSimpleName();
    int screenWidth;
    int screenHeight;
    private ChromeGuidePagerAdapter guideAdapter;
    private ViewPager viewPager;
    /**
     * Page order follows this array, and the page count changes with it, since one ImageView is
     * created per element.
     */
    public int[] guideImages = new int[] {
            R.drawable.chrome_guide_1, R.drawable.chrome_guide_2, R.drawable.chrome_guide_3,
            R.drawable.chrome_guide_4, R.drawable.chrome_guide_5, R.drawable.chrome_guide_6,
            R.drawable.chrome_guide_7
    };

    @Override
    public int getLayoutId() {
        return R.layout.chrome_guide_activity;
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
    }

    @Override
    public void initData() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        List<ImageView> imageViews = new ArrayList<ImageView>();
        for(int tmp = 0 ; tmp < guideImages.length ; tmp++){
            imageViews.add(new ImageView(this));
        }
        guideAdapter = new ChromeGuidePagerAdapter(this, imageViews);
        viewPager.setAdapter(guideAdapter);
        viewPager.setOnPageChangeListener(guideAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal is requested before super.onCreate because window features must be
        // requested before any content is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppController.addActivity(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.removeActivity(this);
    }
}
