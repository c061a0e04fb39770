/*
 * Pages through full-screen guide images, decoding each bitmap only when the pager creates its
 * page and recycling it when the page is destroyed. Page n is the ImageView at pages[n], showing
 * the activity's guideImages[n] scaled to the screen size. As a page listener, it makes the last
 * page close the guide on click.
 */
package org.rennenix.mixun.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.util.Logger;

class ChromeGuidePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
  private List pages;
  private Resources resources = AppState.getInstance().getContext().getResources();

  final ChromeGuideActivity activity;

  public ChromeGuidePagerAdapter(ChromeGuideActivity activity, List pages) {
    super();
    this.activity = activity;
    this.pages = pages;
  }

  @Override
  public Object instantiateItem(View container, int position) {
    ((ViewPager) container).addView((View) pages.get(position), 0);

    ImageView view = (ImageView) pages.get(position);

    BitmapFactory.Options options = new BitmapFactory.Options();
    // A bounds-only pass reads the image size without allocating pixel memory; the flag is then
    // cleared so the next decode returns a bitmap.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(resources, activity.guideImages[position], options);
    options.inJustDecodeBounds = false;

    options.outHeight = activity.screenHeight;
    options.outWidth = activity.screenWidth;
    // RGB_565 uses two bytes per pixel, half of the default ARGB_8888.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    options.inPurgeable = true;
    options.inInputShareable = true;

    InputStream in = resources.openRawResource(activity.guideImages[position]);
    Bitmap mBitmap;
    try {
      mBitmap = BitmapFactory.decodeStream(in,
          null, options);
    } finally {
      try {
        // The stream is closed even when decoding throws; a close failure is only logged.
        in.close();
      } catch (IOException e) {
        Logger.d(ChromeGuideActivity.logTag, "close failed: " + e);
      }
    }
    Bitmap bm = Bitmap.createScaledBitmap((mBitmap), activity.screenWidth, activity.screenHeight, true);
    // The unscaled decode is freed right away, so only the screen-sized copy stays in memory.
    mBitmap.recycle();

    // Integer division truncates: for example, 4,147,200 bytes gives 4050, then 3, logged as 3M.
    int size = bm.getByteCount() / 1024 / 1024;
    Logger.d(ChromeGuideActivity.logTag, "size = " + size + "M");
    view.setImageBitmap(bm);

    return pages.get(position);
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    BitmapDrawable d = (BitmapDrawable) ((ImageView) pages.get(position)).getDrawable();
    d.getBitmap().recycle();
    ((ViewPager) container).removeView((View) pages.get(position));
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == arg1;
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {

  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {

  }

  @Override
  public void onPageSelected(int arg0) {
    if (arg0 == pages.size() - 1) {
      ((View) pages.get(arg0)).setOnClickListener(new ChromeGuideFinishListener(this));
    }
  }
}
