package org.rennenix.mixun.ui;

import android.support.v4.a.af;
import android.support.v4.a.ar;
import android.support.v4.a.t;
import android.util.SparseArray;

class MainPagerAdapter extends ar {
  private SparseArray fragments;

  final MainActivity activity;

  public MainPagerAdapter(MainActivity activity, af fm, SparseArray views) {
    super(fm);
    this.activity = activity;
    this.fragments = views;
  }

  @Override
  public t a(int position) {
    return (t) fragments.get(position);
  }

  @Override
  public int b() {
    return fragments.size();
  }
}
