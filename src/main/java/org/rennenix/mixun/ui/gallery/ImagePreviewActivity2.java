/*
 * Full-screen pager over the shared gallery items, opened on the image whose file id arrives in
 * the "fileid" extra. A checkbox toggles that image's selection through CheckedChangeListener,
 * while PageChangeListener and PreviewPagerAdapter keep currentIndex, the checkbox tag and state,
 * and the "n/total" back title in step with the visible page. The activity registers as a mode
 * listener, so a selection-driven mode change also refreshes the title.
 */
package org.rennenix.mixun.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;

public class ImagePreviewActivity2 extends BaseActivity implements
		ModeListener {

	protected static final String TAG = ImagePreviewActivity2.class
			.getSimpleName();
	private String fileId;
	ViewPager viewPager;
	CheckBox chooseBox;
	int currentIndex;

	/**
	 * Shows the one-based position over the item count, e.g. currentIndex 2 with 10 items gives
	 * "3/10".
	 */
	final void updateTitle() {
		int count = GalleryManager.getInstance().itemCount();
		setBackTitle((1 + this.currentIndex) + "/" + count);
	}

	@Override
	public void handleIntent(Intent intent) {
		fileId = intent.getStringExtra("fileid");
	}

	@Override
	public int getLayoutId() {
		return R.layout.image_preview_activity2;
	}

	@Override
	public void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_gallery);
		chooseBox = (CheckBox) findViewById(R.id.cb_choose);
	}

	@Override
	public void initData() {
		viewPager.setAdapter(new PreviewPagerAdapter(this));
		int imageCount = GalleryManager.getInstance().itemCount();
		// Finds the requested image by file id; if none matches, currentIndex stays 0 and the
		// pager stays on its first page.
		for (int idx = 0; idx < imageCount; idx++) {
			GalleryImage image = (GalleryImage) GalleryManager.getInstance()
					.getItems().get(idx);
			if (fileId.equals(image.getFileId())) {
				currentIndex = idx;
				viewPager.setCurrentItem(idx);
				if (GalleryManager.getInstance().isSelected(image)) {
					chooseBox.setChecked(true);
				} else {
					chooseBox.setChecked(false);
				}
				break;
			}
		}
		updateTitle();
	}

	@Override
	public void afterInit() {
		chooseBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	@Override
	public void onBackClicked() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalleryManager.getInstance().addListener(this);
		AppController.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GalleryManager.getInstance().removeListener(this);
		AppController.removeActivity(this);
	}

	@Override
	public void onToolbarReady() {
		setBackTitle("");
	}

	@Override
	public void onModeChanged() {
		updateTitle();
	}
}
