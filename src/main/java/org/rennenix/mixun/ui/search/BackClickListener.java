/*
 * Closes SearchActivity on a tap of the empty view, but only when the input is empty. With text
 * present the view shows the no-data message and the tap does nothing.
 */
package org.rennenix.mixun.ui.search;

import android.text.TextUtils;
import android.view.View;

class BackClickListener implements View.OnClickListener 
{
	final SearchActivity activity;
  BackClickListener(SearchActivity searchActivity)
  {
    this.activity = searchActivity;
  }

  public void onClick(View paramView)
  {
    String query = this.activity.searchInput.getText().toString();
    if (TextUtils.isEmpty(query))
    {
      this.activity.closeActivity();
    }
  }
}
