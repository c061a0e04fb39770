/*
 * Builds the title-less, full-screen guide pager. When Preferences reports a nonzero guide count,
 * it loads guide1.png through guideN.png from the current guide folder under the guide cache
 * directory. Every image but the last becomes a plain ImageView; the last becomes the background
 * of the inflated last-page layout, which holds the start button. If the count is zero or any file
 * is missing, it falls back to three bundled drawables. The page list is shared by reference with
 * GuidePagerAdapter, so it is cleared and refilled in place, and the adapter is set on the pager
 * only after filling.
 */
package org.rennenix.mixun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;

/**
 * 首页引导页页面
 *
 */
public class GuideActivity extends BaseActivity {
    protected static final String logTag = GuideActivity.class.getSimpleName();
    private ViewPager viewPager;
    private GuidePagerAdapter guideAdapter;
    /**
     * The same list instance is handed to the adapter in initViews; replacing it with a new list
     * would leave the adapter holding the old pages.
     */
    private ArrayList guidePages;
    private RelativeLayout lastPageLayout;
    private View lastPageView;
    private TextView startButton;
    private String guidePath;  //当前引导图目录
    private int guideCount;   //引导图数量
    /** 引导页启动按钮点击监听 */
    private View.OnClickListener startClickListener = new GuideStartClickListener(this);
    boolean fromAbout;  //是否来自关于软件界面
    @Override
    public void handleIntent(Intent intent) {
        fromAbout = intent.getBooleanExtra("isAbout", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.guide_activity;
    }

    @Override
    public void initViews() {
        // It is inflated without a parent because it becomes a page inside the pager rather than
        // part of this layout.
        lastPageView = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
        lastPageLayout = (RelativeLayout) lastPageView.findViewById(R.id.rl_guide);
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        guidePages = new ArrayList();
        guideAdapter = new GuidePagerAdapter(this, guidePages);
        startButton = (TextView) lastPageView.findViewById(R.id.tv_start);
    }

    @Override
    public void initData() {
        guideCount = Preferences.getInstance().getGuideCount();
        boolean flag = true;
        if (guideCount != 0) {
            guidePath = Preferences.getInstance().getCurrentGuide();
            // Pages 1 to guideCount-1 become plain images. For example, a guideCount of 3 loads
            // guide1.png and guide2.png here and guide3.png below as the last page.
            for (int i = 1; i < guideCount; i++) {
                ImageView imageView = new ImageView(this);
                guidePath = Preferences.getInstance().getCurrentGuide();
                File file = new File(StoragePaths.guideCacheDir + guidePath + "/guide" + i
                        + ".png");
                // One missing image abandons the downloaded set entirely: the list is emptied and
                // flag makes the fallback below run.
                if (!file.exists()) {
                    guidePages.clear();
                    flag = false;
                    break;
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(StoragePaths.guideCacheDir + guidePath
                            + "/guide" + i + ".png");
                    Drawable drawable = new BitmapDrawable(bitmap);
                    imageView.setBackground(drawable);
                    guidePages.add(imageView);
                }
            }
            if (flag) {
                File file = new File(StoragePaths.guideCacheDir + guidePath + "/guide" + guideCount
                        + ".png");
                if (!file.exists()) {
                    guidePages.clear();
                    flag = false;
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(StoragePaths.guideCacheDir + guidePath
                            + "/guide" + guideCount + ".png");
                    Drawable drawable = new BitmapDrawable(bitmap);
                    lastPageLayout.setBackground(drawable);
                    startButton.setVisibility(View.VISIBLE);
                    // The last page is the inflated layout, so the start button is reachable only
                    // from the final page.
                    guidePages.add(lastPageView);
                }
            }
        }

        // 初始化引导页，普通版本
        if (guideCount == 0 || !flag) {
            // This runs when there is no downloaded guide or when any file was missing, replacing
            // whatever was loaded with three bundled pages.
            guidePages.clear();
            ImageView view1 = new ImageView(this);
            ImageView view2 = new ImageView(this);
            view1.setBackgroundResource(R.drawable.guide1);
            view2.setBackgroundResource(R.drawable.guide2);
            lastPageLayout.setBackgroundResource(R.drawable.guide3);
            startButton.setVisibility(View.VISIBLE);
            guidePages.add(view1);
            guidePages.add(view2);
            guidePages.add(lastPageView);
        }
        viewPager.setAdapter(guideAdapter);
    }

    @Override
    public void afterInit() {
        startButton.setOnClickListener(startClickListener);
    }

    /**
     * Back is swallowed so the guide can only be left through the start button.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
