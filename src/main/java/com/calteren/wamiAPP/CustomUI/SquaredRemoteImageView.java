package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * A square image loaded from an address, showing the default image until it arrives or when it
 * fails.
 */
public class SquaredRemoteImageView extends ImageView {

	private int defaultImageResId;

	public SquaredRemoteImageView(Context context) {
		super(context);
	}

	public SquaredRemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public void setDefaultImageResId(int resId) {
		this.defaultImageResId = resId;
		setImageResource(resId);
	}

	/**
	 * name keys the image in the cache.
	 */
	public void setRemoteImageBitmap(String url, String name) {
		Picasso.with(getContext()).load(url).stableKey(name).placeholder(defaultImageResId)
				.error(defaultImageResId).fit().centerCrop().into(this);
	}
}
