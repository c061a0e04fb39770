/*
 * Closes the guide screen when clicked; the adapter attaches it to the last page when that page is
 * selected.
 */
package org.rennenix.mixun.ui;

import android.view.View;

class ChromeGuideFinishListener implements View.OnClickListener {
  final ChromeGuidePagerAdapter adapter;

  ChromeGuideFinishListener(ChromeGuidePagerAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    adapter.activity.finish();
  }
}
