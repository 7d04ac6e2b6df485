/*
 * Shows a spot's category icon stacked over a background that depends on whether the spot is
 * public. Each constructor only stores the context, and setCategoryImage later uses it to load
 * both drawables and set them as the image.
 */
package com.bratenor.custom.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratenor.custom.ui.type.SpotCategory;

/**
 * Image view for spot list item.
 */
public class SpotImageView extends ImageView
{
	private Context m_context;

	public SpotImageView(Context context)
	{
		super(context);
		init(context);
	}

	public SpotImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SpotImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	public void setCategoryImage(SpotCategory image, boolean isPublic)
	{
		// A public spot gets blue_background, and any other spot gets green_background.
		int bgrResid = isPublic ? R.drawable.blue_background : R.drawable.green_background;
		Resources res = m_context.getResources();
		// LayerDrawable draws index 0 first, so the category icon sits over the background.
		Drawable[] layers = new Drawable[2];
		layers[0] = res.getDrawable(bgrResid);
		layers[1] = res.getDrawable(image.getCategoryDrawableId());
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		setImageDrawable(layerDrawable);
	}

	private void init(Context context)
	{
		m_context = context;
	}
}
