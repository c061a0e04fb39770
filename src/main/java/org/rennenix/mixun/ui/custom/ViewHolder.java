/*
 * Wraps an inflated list row and caches its child views by id, so each child is found once per
 * row. ViewHolder.get either inflates a new row or takes the holder stored in a recycled row's tag
 * and updates its position. Each setter looks up a child through findView, casts it to the widget
 * type it needs, applies one property and returns this so calls can be chained.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder {

	/**
	 * Map from view id to child view, kept with the row when the row is reused.
	 */
	private SparseArray<View> views;
	private int position;
	private View convertView;
	private Context context;
	private int layoutId;

	public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.context = context;
		this.layoutId = layoutId;
		this.position = position;
		this.views = new SparseArray<View>();
		// Inflated against the parent so it gets layout parameters, but not attached; the adapter
		// returns it from getView.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag links the row back to this holder, which lets get reuse it.
		convertView.setTag(this);
	}

	/**
	 * A recycled convertView must carry a ViewHolder tag, as rows made by the constructor do.
	 * layoutId is not compared, so a recycled row keeps its original layout and cached views, and
	 * only the position changes.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutId, position);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}
		return holder;
	}

	public int getPosition() {
		return position;
	}

	public View findView(int viewId) {
		View view = views.get(viewId);
		// A child that isn't found is stored as null, so it is looked up again on the next call.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	/**
	 * Throws ClassCastException when the id names a view that isn't a TextView; the other typed
	 * setters do the same for their types.
	 */
	public ViewHolder setText2(int viewId, CharSequence text) {
		TextView tv = (TextView) findView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setBackgroundResource2(int viewId, int resId) {
		View view = findView(viewId);
		view.setBackgroundResource(resId);
		return this;
	}

	public ViewHolder setTextColor2(int viewId, int color) {
		TextView tv = (TextView) findView(viewId);
		tv.setTextColor(color);
		return this;
	}

	public ViewHolder setImageResource2(int viewId, int resId) {
		ImageView view = (ImageView) findView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/**
	 * Works with any Checkable child, not only a CheckBox.
	 */
	public ViewHolder setChecked2(int viewId, boolean checked) {
		Checkable view = (Checkable) findView(viewId);
		view.setChecked(checked);
		return this;
	}

	public ViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
		findView(viewId).setOnClickListener(listener);
		return this;
	}

	public ViewHolder setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
		findView(viewId).setOnLongClickListener(listener);
		return this;
	}

	/**
	 * Needs a CheckBox here, not just any Checkable.
	 */
	public ViewHolder setOnCheckedChangeListener2(int viewId, CompoundButton.OnCheckedChangeListener listener) {
		((CheckBox) findView(viewId)).setOnCheckedChangeListener(listener);
		return this;
	}

	public ViewHolder setTextSize2(int viewId, int size) {
		((TextView) findView(viewId)).setTextSize(size);
		return this;
	}

	public ViewHolder setPadding2(int viewId, int left, int top, int right, int bottom) {
		View view = findView(viewId);
		view.setPadding(left, top, right, bottom);
		return this;
	}

	public ViewHolder setTag2(int viewId, Object tag) {
		View view = findView(viewId);
		view.setTag(tag);

		return this;
	}

	public ViewHolder setHintTextColor2(int viewId, int color) {
		TextView tv = (TextView) findView(viewId);
		tv.setHintTextColor(color);
		return this;
	}

	public ViewHolder setHint2(int viewId, String hint) {
		TextView tv = (TextView) findView(viewId);
		tv.setHint(hint);
		return this;
	}

	public ViewHolder setImageBitmap2(int viewId, Bitmap bm) {
		ImageView view = (ImageView) findView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	public ViewHolder setImageDrawable2(int viewId, Drawable drawable) {
		ImageView view = (ImageView) findView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}

	public ViewHolder setEnabled2(int viewId, boolean enabled) {
		View view = findView(viewId);
		view.setEnabled(enabled);
		return this;
	}
	
	/** 不设置颜色 */
	public ViewHolder setBackground(int viewId, Drawable drawable) {
		View view = findView(viewId);
		// Sets the drawable as it is, with no colour applied.
		view.setBackgroundDrawable(drawable);
		return this;
	}
	
	/** 设置背景色 */
	public ViewHolder setBackgroundColor2(int viewId, int color) {
		View view = findView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	@SuppressWarnings("deprecation")
	public ViewHolder setVisibility2(int viewId, int visibility) {
		View view = findView(viewId);
		// Only VISIBLE, INVISIBLE and GONE are applied; any other value leaves the view unchanged.
		switch (visibility) {
		case View.VISIBLE:
			view.setVisibility(View.VISIBLE);
			break;
		case View.INVISIBLE:
			view.setVisibility(View.INVISIBLE);
			break;
		case View.GONE:
			view.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		View view = findView(viewId);
		// false maps to GONE, which frees the view's space, rather than to INVISIBLE.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewHolder setProgress2(int viewId, int progress) {
		ProgressBar view = (ProgressBar) findView(viewId);
		view.setProgress(progress);
		return this;
	}

	public View getConvertView() {
		return convertView;

	}
}
