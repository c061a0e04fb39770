/*
 * Copies whether the search action view is expanded into the fragment's searchExpanded flag.
 * Returning true from both callbacks lets the menu item actually expand and collapse.
 */
package org.rennenix.mixun.ui.room.question;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final QuestionListFragment fragment;

    SearchExpandListener(QuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(final MenuItem item) {
        this.fragment.searchExpanded = true;
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(final MenuItem item) {
        this.fragment.searchExpanded = false;
        return true;
    }    
}
