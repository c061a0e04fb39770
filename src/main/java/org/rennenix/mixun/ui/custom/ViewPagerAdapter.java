/*
 * Pages through a fixed list of prebuilt views. Each page's view is added to the ViewPager when
 * instantiated and removed when destroyed, and the view itself serves as the page key.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * adapter for view pager
 */
class ViewPagerAdapter extends PagerAdapter {
    
    final ChatPanel panel;
    
    private List views;
    
    public ViewPagerAdapter(ChatPanel panel, Context context, List views) {
        this.panel = panel;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the very view it added.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView((View) views.get(position));
        return views.get(position);
    }
    
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
    }

}
