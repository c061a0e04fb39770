/*
 * Keeps a section header's text view, stored as the header view's tag so recycled headers skip the
 * lookup.
 */
package org.rennenix.mixun.ui.gallery;

import android.widget.TextView;

public class HeaderViewHolder {

		public TextView headerText;

}
