/*
 * Holds the gallery state shared across the package: the loaded items, the selected subset and the
 * current mode. Tasks, the adapter and the listeners all reach it through getInstance. setMode
 * notifies registered ModeListeners only when the mode really changes. The getters return the live
 * lists, so callers that sort, iterate or clear them act on this state directly.
 */
package org.rennenix.mixun.ui.gallery;

import java.util.ArrayList;
import java.util.List;

public class GalleryManager {

	private List<GalleryImage> items = new ArrayList<GalleryImage>();
	private List<GalleryImage> selected = new ArrayList<GalleryImage>();
	private List<ModeListener> listeners = new ArrayList<ModeListener>();
	private GalleryMode mode = GalleryMode.DISPLAY;

	GalleryManager() {
	}

	/**
	 * Every caller gets the one instance that SingletonHolder creates.
	 */
	public static GalleryManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void setMode(GalleryMode mode) {
		// Setting the current mode again notifies nobody.
		if (this.mode != mode) {
			this.mode = mode;
			for (ModeListener item : listeners) {
				item.onModeChanged();
			}
		}
	}

	public void addListener(ModeListener listener) {
		// Null listeners and repeat registrations are ignored, so each listener is called at most
		// once per change.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean hasItem(GalleryImage item) {
		// contains uses GalleryImage.equals, so items with the same file name and path count as
		// one.
		return items.contains(item);
	}

	public GalleryMode getMode() {
		return mode;
	}

	public void addItem(GalleryImage item) {
		if (!this.hasItem(item)) {
			items.add(item);
		}
	}

	public void removeListener(ModeListener listener) {
		if (listener != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * This returns the live list; LoadImagesTask sorts it in place and the adapter shows it.
	 */
	public List<GalleryImage> getItems() {
		return items;
	}

	public void removeItem(GalleryImage item) {
		items.remove(item);
	}

	public int itemCount() {
		return items.size();
	}

	public boolean isSelected(GalleryImage item) {
		return selected.contains(item);
	}

	public void clearItems() {
		items.clear();
	}

	public void selectItem(GalleryImage item) {
		if (!isSelected(item)) {
			selected.add(item);
		}
	}

	/**
	 * This is the live list, so callers that must clear it while iterating take a copy first.
	 */
	public List<GalleryImage> getSelected() {
		return selected;
	}

	public void deselectItem(GalleryImage item) {
		selected.remove(item);
	}

	public int selectedCount() {
		return selected.size();
	}

	public void clearSelected() {
		selected.clear();
	}

}
