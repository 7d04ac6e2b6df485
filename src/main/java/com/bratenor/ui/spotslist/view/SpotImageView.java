package com.bratenor.ui.spotslist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratenor.sdk.common.WeFiAPInfo;

/**
 * 
 * This class represent the image view of a spot in the spot list. 
 *
 */
public class SpotImageView extends ImageView
{
    /**
     * Null until setNewSpotImage is called. Until then only the ImageView's own content is drawn.
     */
    private SpotImage   m_spotImage;
    private Context     m_context;

    public SpotImageView(Context context)
    {
        super(context);
        init(context);
    }
    public SpotImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    public SpotImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    private void init(Context context)
    {
        m_context = context;
    }
    
    /**
     * create a new drawer object and save it in field, to be used by onDraw method.
     * @param apInfo - used to get all the spot data required in order to draw the image
     */
    public void setNewSpotImage(WeFiAPInfo apInfo)
    {
        m_spotImage = new SpotImage(apInfo, m_context);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(m_spotImage != null)
        {
            // The canvas is in the view's own coordinates, so drawing starts at 0,0 and only the
            // size comes from the layout edges. For left 10 and right 58, the width is 48.
            int viewLeft    = super.getLeft();
            int viewTop     = super.getTop();
            int viewRight   = super.getRight();
            int viewBottom  = super.getBottom();
            int width       = viewRight - viewLeft;
            int height      = viewBottom - viewTop;
            m_spotImage.drawSpotImage(canvas, 0, 0, width, height);
        }
    }
}
