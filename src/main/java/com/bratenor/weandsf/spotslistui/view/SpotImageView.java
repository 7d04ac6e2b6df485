/*
 * Image view that draws a SpotImage on top of whatever the ImageView itself paints.
 * setNewSpotImage builds a SpotImage from the access-point data and the context kept by init, and
 * onDraw paints it across the whole view. Until a spot is set, only the normal ImageView drawing
 * happens.
 */
package com.bratenor.weandsf.spotslistui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratenor.sdk.common.WeANDSFWifiInfo;

public class SpotImageView extends ImageView {

	private Context m_context;
	private SpotImage m_spotImage;

	public SpotImageView(Context context) {
		super(context);
		init(context);
	}

	public SpotImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SpotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Only replaces the stored image; the view shows it on its next onDraw pass.
	 */
	public void setNewSpotImage(WeANDSFWifiInfo apInfo) {
		m_spotImage = new SpotImage(apInfo, m_context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_spotImage != null) {
			// The canvas in onDraw uses the view's own coordinates, so the spot is drawn from 0,0
			// and only the size is taken from the parent-relative edges, e.g. left 10 and right 58
			// give width 48.
			int viewLeft = super.getLeft();
			int viewTop = super.getTop();
			int viewRight = super.getRight();
			int viewBottom = super.getBottom();
			int width = viewRight - viewLeft;
			int height = viewBottom - viewTop;
			m_spotImage.drawSpotImage(canvas, 0, 0, width, height);
		}
	}

	private void init(Context context) {
		m_context = context;
	}
}
