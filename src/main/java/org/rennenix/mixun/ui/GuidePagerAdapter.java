/*
 * Pager adapter that shows a prepared list of page views in order. It adds a view to the pager
 * when the page is instantiated and removes it when the page is destroyed. The view itself is the
 * page key, so isViewFromObject is an identity check.
 */
package org.rennenix.mixun.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class GuidePagerAdapter extends PagerAdapter {
  private ArrayList pages;

  final GuideActivity activity;

  public GuidePagerAdapter(GuideActivity activity, ArrayList pages) {
    super();
    this.activity = activity;
    this.pages = pages;
  }

  @Override
  public Object instantiateItem(View container, int position) {
    ((ViewPager) container).addView((View) pages.get(position), 0);
    return pages.get(position);
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView((View) pages.get(position));
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == arg1;
  }

  @Override
  public int getCount() {
    // A null list yields zero pages.
    return pages != null ? pages.size() : 0;
  }
}
