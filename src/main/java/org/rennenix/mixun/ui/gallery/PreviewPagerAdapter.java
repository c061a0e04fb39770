/*
 * Supplies one PhotoView per shared gallery item to the preview pager, tagging each view with its
 * GalleryImage so other code can find it with findViewWithTag. The activity is held only weakly,
 * so the adapter does not keep it reachable; once it is gone, views are still built but the
 * checkbox and title are left alone.
 */
package org.rennenix.mixun.ui.gallery;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoView;

class PreviewPagerAdapter extends PagerAdapter {
	private final WeakReference activityRef;

	public PreviewPagerAdapter(
			ImagePreviewActivity2 previewActivity) {
		this.activityRef = new WeakReference(previewActivity);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiatePhoto(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiatePhoto returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public int getCount() {
		return GalleryManager.getInstance().itemCount();
	}

	public View instantiatePhoto(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(container.getContext());
		photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		GalleryImage image = (GalleryImage) GalleryManager.getInstance()
				.getItems().get(position);
		photoView.setTag(image);
		ImageLoader.getInstance().loadOriginal(image, photoView);
		ImagePreviewActivity2 activity = (ImagePreviewActivity2) this.activityRef
				.get();
		// The pager also builds neighbouring pages, so only the page at currentIndex updates the
		// checkbox and title.
		if ((activity != null) && (activity.currentIndex == position)) {
			activity.chooseBox.setTag(image);
			if (GalleryManager.getInstance().isSelected(image))
				activity.chooseBox.setChecked(true);
			else {
				activity.chooseBox.setChecked(false);
			}
			activity.updateTitle();
		}
		container.addView(photoView, -1, -1);
		return photoView;
	}
}
