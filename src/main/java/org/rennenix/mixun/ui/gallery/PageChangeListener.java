/*
 * Keeps the preview activity in sync when the pager settles on a new page: it loads the full image
 * into that page's PhotoView, found by its GalleryImage tag, and moves the checkbox and title to
 * the new position.
 */
package org.rennenix.mixun.ui.gallery;

import android.support.v4.view.ViewPager;

import uk.co.senab.photoview.PhotoView;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final ImagePreviewActivity2 activity;

	PageChangeListener(ImagePreviewActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		GalleryImage image = (GalleryImage) GalleryManager.getInstance()
				.getItems().get(position);
		if (image != null) {
			PhotoView view = (PhotoView) this.activity.viewPager
					.findViewWithTag(image);
			if (view != null) {
				ImageLoader.getInstance().loadOriginal(image, view);
				// The tag is set before setChecked because a state flip fires
				// CheckedChangeListener, which acts on the tagged image.
				this.activity.chooseBox.setTag(image);
				if (GalleryManager.getInstance().isSelected(image))
					this.activity.chooseBox.setChecked(true);
				else {
					this.activity.chooseBox.setChecked(false);
				}
				this.activity.currentIndex = position;
				this.activity.updateTitle();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
