/*
 * Serves the main screen's tabs from a SparseArray of fragments keyed by position. The page count
 * is the array size, so keys must run from zero without gaps for every position to get a fragment.
 */
package org.rennenix.mixun.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

class MainPagerAdapter extends FragmentPagerAdapter {
  private SparseArray fragments;

  final MainActivity activity;

  public MainPagerAdapter(MainActivity activity, FragmentManager fm, SparseArray views) {
    super(fm);
    this.activity = activity;
    this.fragments = views;
  }

  @Override
  public Fragment getItem(int position) {
    return (Fragment) fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
