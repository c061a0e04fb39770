/*
 * Hosts the gallery grid. onCreateView inflates the layout once and keeps it in rootView.
 * onActivityCreated starts a LoadImagesTask on the shared fixed pool. That task later creates
 * galleryAdapter and attaches it, together with a scroll listener, to gridView; other classes in
 * the package read both fields directly. refreshAdapter is a null-safe notify, used by the delete
 * task after it changes the item list.
 */
package org.rennenix.mixun.ui.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.task.ThreadPools;

public class GalleryFragment extends Fragment {

	protected static final String TAG = GalleryFragment.class.getSimpleName();

	private View rootView;

	GalleryAdapter galleryAdapter;
	GridView gridView;

	private void loadImages() {
		// Each call starts a fresh load. GalleryManager.addItem skips items equal to ones it
		// already holds, so reloading does not duplicate them.
		new LoadImagesTask(this).executeOnExecutor(ThreadPools.fixedPool);
	}

	protected void refreshAdapter() {
		if (galleryAdapter != null) {
			galleryAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadImages();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is reused when the view is recreated, so the grid and its adapter
		// survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.image_gallery_fragment,
					container, false);
			gridView = (GridView) rootView.findViewById(R.id.gv_gallery);
			if (gridView instanceof StickyGridHeadersGridView) {
				StickyGridHeadersGridView sgridView = (StickyGridHeadersGridView) gridView;
				sgridView.setAreHeadersSticky(false);
			}
		}
		// A view can have only one parent, so the kept root is detached from its old container
		// before it is returned again.
		ViewGroup mParent = (ViewGroup) rootView.getParent();
		if (mParent != null) {
			mParent.removeView(rootView);
		}
		return rootView;
	}
}
