package com.bratenor.custom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.security.InvalidParameterException;

/**
 * Multiple value gauge widget is a view showing up to four values on a gauge bar together with a marker
 * pointing at a single value on that bar.
 *
 */
public class MultipleValueGaugeWidget extends FrameLayout
{
    /**
     * Pixel x of the marker centre; 30 is used only until setMarkerValue computes a position from
     * the view width.
     */
    private int m_markerPostion = 30;
    private Paint m_markerTextPaint;
    private Bitmap m_marker;
    private float m_markerValue;
    private float m_firstValue;
    private float m_secondValue;
    private float m_thirdValue;
    private float m_fourthValue;
    private TextView m_firstValueView;
    private TextView m_secondValueView;
    private TextView m_thirdValueView;
    private TextView m_fourthValueView;
    private TextView m_firstTextView;
    private TextView m_secondTextView;
    private TextView m_thirdTextView;
    private TextView m_fourthTextView;
    private TextView m_noDataView;
    /**
     * When true, setValues stores nothing and dispatchDraw draws no marker.
     */
    private boolean m_noMeasurments = false;
    private View m_gaugeWidgetView;

    /**
     * No attributes are read here, so all values and the marker value keep their field defaults
     * until set in code.
     */
    public MultipleValueGaugeWidget(Context context)
    {
        super(context);
        prepareLayout(context);
    }

    public MultipleValueGaugeWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        prepareLayout(context);
        // Must run after prepareLayout because it writes into the child views created there.
        initAttributes(attrs);
    }

    public MultipleValueGaugeWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        prepareLayout(context);
        initAttributes(attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        // Draw marker on canvas so it is the top most view

        setValues();
        if (!m_noMeasurments)
        {
            // The marker top lines up with the top of the first description text.
            float topMarkerMargin = findViewById(R.id.firstText).getTop();
            // drawText takes a baseline, so the text sits 6dp above the marker top; e.g. density 2
            // and top 40 gives 40 - 12 + 0.5 = 28.5.
            float topMarkerTextMargin = topMarkerMargin - 6 * getResources().getDisplayMetrics().density + 0.50f;
            // Draw marker bitmap
            canvas.drawBitmap(m_marker, m_markerPostion - m_marker.getWidth() / 2, topMarkerMargin, null);

            // Draw marker value text over the marker
            String textMarker = String.format(getResources().getString(R.string.multipleValueGaugeMarkerText), m_markerValue);
            // Measured so the text can be centred on the marker's x position.
            float markerTextWidth = m_markerTextPaint.measureText(textMarker);
            canvas.drawText(textMarker, m_markerPostion - markerTextWidth / 2, topMarkerTextMargin, m_markerTextPaint);
        }
    }

    /**
     * Sets the marker value which determines the marker position on the gauge bar
     *
     * @param markerValue value pointed at by the marker
     */
    public void setMarkerValue(float markerValue)
    {
        // The fourth value is the full scale of the bar; e.g. width 400, fourth 10, marker 6.4
        // gives ratio 0.64 and position 256.
        m_markerValue = markerValue;
        double ratio = m_markerValue / m_fourthValue;
        // With a fourth value of 0 the float division gives Infinity or NaN, and the int cast
        // turns these into Integer.MAX_VALUE or 0.
        m_markerPostion = (int) (m_gaugeWidgetView.getWidth() * ratio);
    }

    /**
     * Sets values and displays them on the gauge bar
     *
     * @param values values to be set. Current implementation supports up to four values
     * @throws java.security.InvalidParameterException more than four values passed as parameter
     */
    public void setValues(int... values)
    {
        // Only the leading values passed are replaced; the rest keep their previous values, and an
        // empty call just re-lays out the stored values.
        int valuesNum = values.length;
        if (valuesNum > 4)
        {
            throw new InvalidParameterException();
        }

        if (!m_noMeasurments)
        {
            if (valuesNum > 0)
            {
                m_firstValue = values[0];
            }

            if (1 < valuesNum)
            {
                m_secondValue = values[1];
            }

            if (2 < valuesNum)
            {
                m_thirdValue = values[2];
            }

            if (3 < valuesNum)
            {
                m_fourthValue = values[3];
            }

            int width = m_gaugeWidgetView.getWidth();
            // Added to the first value view and taken from the fourth, so the two middle segments
            // and the total width stay unchanged.
            double valOffset = 0.50F + getResources().getDimension(R.dimen.wefiCustomMultipleValueGaugeMarkerValuePositionOffset);

            // Each ratio is one segment's share of the fourth value, so the four add up to 1;
            // values must be ascending or a segment gets a negative width. E.g. 2, 5, 8, 10 on
            // width 400 gives 80, 120, 120, 80.
            double ratio1 = m_firstValue / m_fourthValue;
            double ratio2 = (m_secondValue - m_firstValue) / m_fourthValue;
            double ratio3 = (m_thirdValue - m_secondValue) / m_fourthValue;
            double ratio4 = (m_fourthValue - m_thirdValue) / m_fourthValue;

            m_firstValueView.setWidth((int) (ratio1 * width + valOffset));
            m_firstValueView.setText(String.valueOf(m_firstValue));
            m_secondValueView.setWidth((int) (ratio2 * width));
            m_secondValueView.setText(String.valueOf(m_secondValue));
            m_thirdValueView.setWidth((int) (ratio3 * width));
            m_thirdValueView.setText(String.valueOf(m_thirdValue));
            m_fourthValueView.setWidth((int) (ratio4 * width - valOffset));
            m_fourthValueView.setText(String.valueOf(m_fourthValue));

            // Description texts use the plain segment widths without the offset, so they follow
            // the segment boundaries while the value labels are shifted.
            m_firstTextView.setWidth((int) (ratio1 * width));
            m_secondTextView.setWidth((int) (ratio2 * width));
            m_thirdTextView.setWidth((int) (ratio3 * width));
            m_fourthTextView.setWidth((int) (ratio4 * width));

            // Recomputed because both the width and the fourth value may have changed since the
            // marker was last placed.
            setMarkerValue(m_markerValue);
        }
    }

    /**
     * Sets values text size
     *
     * @param size size in scaled pixels
     */
    public void setValuesTextSize(float size)
    {
        m_firstValueView.setTextSize(size);
        m_secondValueView.setTextSize(size);
        m_thirdValueView.setTextSize(size);
        m_fourthValueView.setTextSize(size);
    }

    /**
     * Set text describing first displayed value
     *
     * @param text text to be displayed on the gauge
     */
    public void setFirstText(String text)
    {
        m_firstTextView.setText(text);
    }

    /**
     * Sets text describing second displayed value
     *
     * @param text text to be displayed on the gauge
     */
    public void setSecondText(String text)
    {
        m_secondTextView.setText(text);
    }

    /**
     * Sets text describing third displayed value
     *
     * @param text text to be displayed on the gauge
     */
    public void setThirdText(String text)
    {
        m_thirdTextView.setText(text);
    }

    /**
     * Sets text describing fourth displayed value
     *
     * @param text text to be displayed on the gauge
     */
    public void setFourthText(String text)
    {
        m_fourthTextView.setText(text);
    }

    /**
     * Sets text describing displayed values
     *
     * @param texts texts to be displayed on the gauge sequentially
     * @throws java.security.InvalidParameterException more than four values passed as parameter
     */
    public void setTexts(String... texts)
    {
        int textsNum = texts.length;
        if (textsNum > 4)
        {
            throw new InvalidParameterException();
        }

        if (textsNum > 0)
        {
            m_firstTextView.setText(texts[0]);
        }

        if (1 < textsNum)
        {
            m_secondTextView.setText(texts[1]);
        }

        if (2 < textsNum)
        {
            m_thirdTextView.setText(texts[2]);
        }

        if (3 < textsNum)
        {
            m_fourthTextView.setText(texts[3]);
        }
    }

    /**
     * Sets size of text describing values
     *
     * @param size size in scaled pixels
     */
    public void setTextsSize(float size)
    {
        m_firstTextView.setTextSize(size);
        m_secondTextView.setTextSize(size);
        m_thirdTextView.setTextSize(size);
        m_fourthTextView.setTextSize(size);
        m_noDataView.setTextSize(size);
    }

    /**
     * Sets text views background resources
     *
     * @param ids texture resources applied to views in order of text being displayed (first, second, third, fourth)
     * @throws java.security.InvalidParameterException more than four values passed as parameter
     */
    public void setTextsBackgroundResource(int... ids)
    {
        int idsNum = ids.length;
        if (idsNum > 4)
        {
            throw new InvalidParameterException();
        }

        if (idsNum > 0)
        {
            m_firstTextView.setBackgroundResource(ids[0]);
        }

        if (1 < idsNum)
        {
            m_secondTextView.setBackgroundResource(ids[1]);
        }

        if (2 < idsNum)
        {
            m_thirdTextView.setBackgroundResource(ids[2]);
        }

        if (3 < idsNum)
        {
            m_fourthTextView.setBackgroundResource(ids[3]);
        }
    }

    /**
     * Sets background texture for first displayed value view
     *
     * @param id of the resource desired as background
     */
    public void setFirstTextBackgroundResource(int id)
    {
        m_firstTextView.setBackgroundResource(id);
    }

    /**
     * Sets background texture for second displayed value view
     *
     * @param id of the resource desired as background
     */
    public void setSecondTextBackgroundResource(int id)
    {
        m_secondTextView.setBackgroundResource(id);
    }

    /**
     * Sets background texture for third displayed value view
     *
     * @param id of the resource desired as background
     */
    public void setThirdTextBackgroundResource(int id)
    {
        m_thirdTextView.setBackgroundResource(id);
    }

    /**
     * Sets background texture for fourth displayed value view
     *
     * @param id of the resource desired as background
     */
    public void setFourthTextBackgroundResource(int id)
    {
        m_fourthTextView.setBackgroundResource(id);
    }

    /**
     * Sets background texture for no measurements view
     *
     * @param id of the resource desired as background
     */
    public void setNoDataBackgroundResource(int id)
    {
        m_noDataView.setBackgroundResource(id);
    }

    /**
     * Sets background color for text views
     *
     * @param colors color values to be set as background for views in order represented on gauge (first, second...)
     * @throws java.security.InvalidParameterException more than four values passed as parameter
     */
    public void setTextsBackgroundColor(int... colors)
    {
        int colorsNum = colors.length;
        if (colorsNum > 4)
        {
            throw new InvalidParameterException();
        }

        if (colorsNum > 0)
        {
            m_firstTextView.setBackgroundColor(colors[0]);
        }

        if (1 < colorsNum)
        {
            m_secondTextView.setBackgroundColor(colors[1]);
        }

        if (2 < colorsNum)
        {
            m_thirdTextView.setBackgroundColor(colors[2]);
        }

        if (3 < colorsNum)
        {
            m_fourthTextView.setBackgroundColor(colors[3]);
        }
    }

    /**
     * Sets background color for first displayed value view
     *
     * @param color int representation of the desired color
     */
    public void setFirstTextBackgroundColor(int color)
    {
        m_firstTextView.setBackgroundColor(color);
    }

    /**
     * Sets background color for second displayed value view
     *
     * @param color int representation of the desired color
     */
    public void setSecondTextBackgroundColor(int color)
    {
        m_secondTextView.setBackgroundColor(color);
    }

    /**
     * Sets background color for third displayed value view
     *
     * @param color int representation of the desired color
     */
    public void setThirdTextBackgroundColor(int color)
    {
        m_thirdTextView.setBackgroundColor(color);
    }

    /**
     * Sets background color for fourth displayed value view
     *
     * @param color int representation of the desired color
     */
    public void setFourthTextBackgroundColor(int color)
    {
        m_fourthTextView.setBackgroundColor(color);
    }

    /**
     * Sets background color for no measurements view
     *
     * @param color int representation of the desired color
     */
    public void setNoDataBackgroundColor(int color)
    {
        m_noDataView.setBackgroundColor(color);
    }

    /**
     * Calling this method with true parameter will notify this view that there are no measurements result
     * available
     *
     * @param enable true if no measurements should be considered as state of the gauge view
     *               false if measurements are considered present
     * @param values values to be set after in case there are measurements available (any values will be ignored if enable is true)
     * @throws java.security.InvalidParameterException more than four values passed as parameter
     */
    public void noMeasurements(boolean enable, int... values)
    {
        // Checked before the flag, so more than four values throw even when they would be ignored.
        if (values.length > 4)
        {
            throw new InvalidParameterException();
        }

        if (enable)
        {
            // Only the description texts are hidden here; the value views keep their current
            // visibility.
            m_firstTextView.setVisibility(View.GONE);
            m_secondTextView.setVisibility(View.GONE);
            m_thirdTextView.setVisibility(View.GONE);
            m_fourthTextView.setVisibility(View.GONE);
            m_noDataView.setVisibility(View.VISIBLE);
            // From here setValues stores nothing and no marker is drawn.
            m_noMeasurments = true;
        } else
        {
            m_firstValueView.setVisibility(View.VISIBLE);
            m_secondValueView.setVisibility(View.VISIBLE);
            m_thirdValueView.setVisibility(View.VISIBLE);
            m_fourthValueView.setVisibility(View.VISIBLE);
            m_firstTextView.setVisibility(View.VISIBLE);
            m_secondTextView.setVisibility(View.VISIBLE);
            m_thirdTextView.setVisibility(View.VISIBLE);
            m_fourthTextView.setVisibility(View.VISIBLE);
            m_noDataView.setVisibility(View.GONE);
            // Must be cleared before setValues below, which ignores its input while the flag is
            // set.
            m_noMeasurments = false;

            // With no values, the previously stored values are shown again.
            if (values.length > 0)
            {
                setValues(values);
            }
        }
    }

    private void prepareLayout(Context context)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as the only child of this FrameLayout.
        m_gaugeWidgetView = layoutInflater.inflate(R.layout.multiple_value_gauge_layout, null);
        addView(m_gaugeWidgetView); // adds everything from xml to this view

        // The layout must define all these ids; every setter dereferences these fields without a
        // check.
        m_firstValueView = (TextView) m_gaugeWidgetView.findViewById(R.id.firstValue);
        m_secondValueView = (TextView) m_gaugeWidgetView.findViewById(R.id.secondValue);
        m_thirdValueView = (TextView) m_gaugeWidgetView.findViewById(R.id.thirdValue);
        m_fourthValueView = (TextView) m_gaugeWidgetView.findViewById(R.id.fourthValue);

        m_firstTextView = (TextView) m_gaugeWidgetView.findViewById(R.id.firstText);
        m_secondTextView = (TextView) m_gaugeWidgetView.findViewById(R.id.secondText);
        m_thirdTextView = (TextView) m_gaugeWidgetView.findViewById(R.id.thirdText);
        m_fourthTextView = (TextView) m_gaugeWidgetView.findViewById(R.id.fourthText);

        m_noDataView = (TextView) m_gaugeWidgetView.findViewById(R.id.noData);

        // Text size comes from attributes only; with the single-argument constructor the Paint
        // keeps its default size.
        m_markerTextPaint = new Paint();
        m_markerTextPaint.setColor(Color.GRAY);
        m_markerTextPaint.setFakeBoldText(true);
        m_marker = BitmapFactory.decodeResource(getResources(),
                R.drawable.multiple_value_gauge_marker);
    }

    private void initAttributes(AttributeSet attrs)
    {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.MultipleValueGaugeWidget);

        // indices into the MultipleValueGaugeWidget styleable
        m_firstValue = attributes.getFloat(2, 1.0f);
        // With all four defaults at 1.0 the first segment takes the whole width and the others get
        // 0.
        m_secondValue = attributes.getFloat(3, 1.0f);
        m_thirdValue = attributes.getFloat(4, 1.0f);
        m_fourthValue = attributes.getFloat(5, 1.0f);
        // Runs before the view is measured, so widths are computed with a width of 0 until the
        // first draw.
        setValues();
        // Marker value is set after the values so the ratio uses the fourth value read from
        // attributes.
        setMarkerValue(attributes.getFloat(15, 6.4f));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        setValuesTextSize(attributes.getDimension(6, 10 * scaledDensity) / scaledDensity);
        setTexts(attributes.getString(7),
                attributes.getString(8),
                attributes.getString(9),
                attributes.getString(10));
        // Index 0 sizes the description texts and the no-data text alike.
        setTextsSize(attributes.getDimension(0, 10 * scaledDensity) / scaledDensity);
        m_markerTextPaint.setTextSize(attributes.getDimension(16, 16));

        setBackgroundsFromAtrributes(attributes);
        attributes.recycle();
    }

    private void setBackgroundsFromAtrributes(TypedArray attributes)
    {
        // A resource reference wins over a plain color; a color is applied only when the
        // attribute is set.
        int backgroundResourceId = attributes.getResourceId(11, -1);
        if (backgroundResourceId == -1)
        {
            int color = attributes.getColor(11, -1);
            if (attributes.hasValue(11))
            {
                setFirstTextBackgroundColor(color);
            }
        } else
        {
            setFirstTextBackgroundResource(backgroundResourceId);
        }

        backgroundResourceId = attributes.getResourceId(12, -1);
        if (backgroundResourceId == -1)
        {
            int color = attributes.getColor(12, -1);
            if (attributes.hasValue(12))
            {
                setSecondTextBackgroundColor(color);
            }
        } else
        {
            setSecondTextBackgroundResource(backgroundResourceId);
        }

        backgroundResourceId = attributes.getResourceId(13, -1);
        if (backgroundResourceId == -1)
        {
            int color = attributes.getColor(13, -1);
            if (attributes.hasValue(13))
            {
                setThirdTextBackgroundColor(color);
            }
        } else
        {
            setThirdTextBackgroundResource(backgroundResourceId);
        }

        backgroundResourceId = attributes.getResourceId(14, -1);
        if (backgroundResourceId == -1)
        {
            int color = attributes.getColor(14, -1);
            if (attributes.hasValue(14))
            {
                setFourthTextBackgroundColor(color);
            }
        } else
        {
            setFourthTextBackgroundResource(backgroundResourceId);
        }

        // Index 1 sets the background of the no-data view.
        backgroundResourceId = attributes.getResourceId(1, -1);
        if (backgroundResourceId == -1)
        {
            int color = attributes.getColor(1, -1);
            if (attributes.hasValue(1))
            {
                setNoDataBackgroundColor(color);
            }
        } else
        {
            setNoDataBackgroundResource(backgroundResourceId);
        }
    }
}
