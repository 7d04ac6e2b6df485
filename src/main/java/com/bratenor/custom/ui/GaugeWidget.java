/*
 * Shows a horizontal two-part gauge inflated from gauge_layout. Left and right TextViews split the
 * widget's width by a percentage and show that split as labels, and a no-data view is swapped in
 * when there are no measurements. The constructors inflate the layout and then apply the XML
 * attributes for the starting percentage, text sizes, labels and backgrounds. Only the left share
 * is stored, and setRightPercentage stores its complement. Each dispatchDraw applies the stored
 * share again so the widths follow the current size, then draws the marker bitmap centred on the
 * boundary between the two parts.
 */
package com.bratenor.custom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.security.InvalidParameterException;

public class GaugeWidget extends FrameLayout {

	/**
	 * The left share, in the range 0..100; the right side is 100 minus this value.
	 */
	private int m_leftPercentageValue = 50;
	/**
	 * When true, setPercet does nothing and dispatchDraw skips the marker.
	 */
	private boolean m_noMeasurments = false;
	private TextView m_leftPercentage;
	private TextView m_rightPercentage;
	private TextView m_noDataView;
	private TextView m_rightText;
	private TextView m_leftText;
	private Bitmap m_marker;
	private View m_gaugeWidgetView;
	
	public GaugeWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prepareLayout(context);
		initAttributes(attrs);
	}

	public GaugeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepareLayout(context);
		initAttributes(attrs);
	}

	/**
	 * Without attributes, the texts keep the layout's defaults and the left share stays at 50.
	 */
	public GaugeWidget(Context context) {
		super(context);
		prepareLayout(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
    protected void onDraw(Canvas canvas) {
       super.onDraw(canvas);            
    }
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Applying the share here uses the laid-out width; calls made before layout, such as the
		// one in initAttributes, see a width of 0.
		setLeftPercent(m_leftPercentageValue);

		if (!m_noMeasurments) {
			// The marker's horizontal centre sits on the right edge of the left part; for example,
			// a right edge at 120 px and a 20 px marker give x = 110.
			int position = m_leftPercentage.getRight() - (m_marker.getWidth() / 2);
			// The marker's top is the left part's top plus 2 dp, with the 0.5 added in pixels; at
			// density 2 that is top + 4.5 px.
			float topMarkerMargin = findViewById(R.id.leftPercentage).getTop() + (2 * getResources().getDisplayMetrics().density + 0.5f);

            canvas.drawBitmap(m_marker, position, topMarkerMargin, null);
		}
    }

	public void setRightPercentage(int percent) {

		setPercet(m_rightPercentage, m_leftPercentage, percent);

		// setPercet has already checked the 0..100 range, so the complement is in range as well;
		// for example, 30 stores 70.
		m_leftPercentageValue = 100 - percent;

	}

	public void setLeftPercent(int percent) {

		setPercet(m_leftPercentage, m_rightPercentage, percent);

		m_leftPercentageValue = percent;

	}

	public void setPercentageTextSize(float size) {
		m_leftPercentage.setTextSize(size);
		m_rightPercentage.setTextSize(size);
		m_noDataView.setTextSize(size);
	}

	public void setRightText(String text) {
		m_rightText.setText(text);
	}

	public void setLeftText(String text) {
		m_leftText.setText(text);
	}

	public void setTextsSize(float size) {
		m_rightText.setTextSize(size);
		m_leftText.setTextSize(size);
	}

	public void setRightPercentageBackgroundResource(int id) {
		m_rightPercentage.setBackgroundResource(id);
	}
	public void setLeftPercentageBackgroundResource(int id) {
		m_leftPercentage.setBackgroundResource(id);
	}
	public void setNoDataBackgroundResource(int id) {
		m_noDataView.setBackgroundResource(id);
	}

	public void setRightPercentageBackgroundColor(int color) {
		m_rightPercentage.setBackgroundColor(color);
	}
	public void setLeftPercentageBackgroundColor(int color) {
		m_leftPercentage.setBackgroundColor(color);
	}
	public void setNoDataBackgroundColor(int color) {
		m_noDataView.setBackgroundColor(color);
	}

	/**
	 * percents is optional. With none the current split is kept, with one it sets the left share,
	 * and with two they must sum to 100 and only the first is used. A list longer than 2 throws
	 * even when noMeas is true.
	 */
	public void noMeasurements(boolean noMeas, int ... percents) {
		if (percents.length > 2) {
			throw new InvalidParameterException();
		}
		else if (percents.length == 2 && (percents[0] + percents[1]) != 100) {
			throw new InvalidParameterException();
		}

		if (noMeas) {
			m_leftPercentage.setVisibility(GONE);
			m_rightPercentage.setVisibility(GONE);
			m_noDataView.setVisibility(VISIBLE);
			m_noMeasurments = true;
		}
		else {
			if(percents.length > 0) {
				// This runs before m_noMeasurments is cleared, so when leaving the no-data state
				// setPercet skips the widths and only the stored value changes, which the next
				// dispatchDraw then applies.
				setLeftPercent(percents[0]);
			}
			m_leftPercentage.setVisibility(VISIBLE);
			m_rightPercentage.setVisibility(VISIBLE);
			m_noDataView.setVisibility(GONE);
			m_noMeasurments = false;
		}
	}

	private void prepareLayout(Context context) {
		// Lets this view draw itself, because a FrameLayout otherwise skips its own drawing.
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added as a child, so layout params on the XML root are
		// not applied.
		m_gaugeWidgetView = inflater.inflate(R.layout.gauge_layout, null);
		addView(m_gaugeWidgetView);

		// Init layout view
		m_leftPercentage = (TextView)m_gaugeWidgetView.findViewById(R.id.leftPercentage);
		m_rightPercentage = (TextView)m_gaugeWidgetView.findViewById(R.id.rightPercentage);
		m_noDataView = (TextView)m_gaugeWidgetView.findViewById(R.id.noData);

		m_rightText = (TextView)m_gaugeWidgetView.findViewById(R.id.rightText);
		m_leftText = (TextView)m_gaugeWidgetView.findViewById(R.id.leftText);

		// Decoded once here and drawn on every dispatchDraw.
		m_marker = BitmapFactory.decodeResource(getResources(), R.drawable.gauge_marker);
	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.GaugeWidget);

		setLeftPercent(attributes.getInt(R.styleable.GaugeWidget_leftPercentage, 50));
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// getDimension returns pixels, so dividing by scaledDensity turns the value back into sp
		// for setTextSize; the defaults are 12 sp for the percentages and 10 sp for the labels.
		setPercentageTextSize(attributes.getDimension(R.styleable.GaugeWidget_percentageTextSize, 12 * scaledDensity) / scaledDensity);
		setLeftText(attributes.getString(R.styleable.GaugeWidget_leftText));
		setRightText(attributes.getString(R.styleable.GaugeWidget_rightText));
		setTextsSize(attributes.getDimension(R.styleable.GaugeWidget_textsSize, 10 * scaledDensity) / scaledDensity);

		setBackgroundsFromAtrributes(attributes);
		// Must come last, because the backgrounds are read from the same TypedArray.
		attributes.recycle();
	}
	
	private void setBackgroundsFromAtrributes(TypedArray attributes) {
		// leftPercentBackground
		int backgroundResourceId = attributes.getResourceId(R.styleable.GaugeWidget_leftPercentageBackground, -1);
		if (backgroundResourceId == -1) {
			// Check if its a color
			int color = attributes.getColor(R.styleable.GaugeWidget_leftPercentageBackground, -1);
			if (attributes.hasValue(R.styleable.GaugeWidget_leftPercentageBackground)) {
				setLeftPercentageBackgroundColor(color);
			}
		}
		else {
			setLeftPercentageBackgroundResource(backgroundResourceId);
		}
		// rightPercentBackground
		backgroundResourceId = attributes.getResourceId(R.styleable.GaugeWidget_rightPercentageBackground, -1);
		if (backgroundResourceId == -1) {
			// Check if its a color
			int color = attributes.getColor(R.styleable.GaugeWidget_rightPercentageBackground, -1);
			if (attributes.hasValue(R.styleable.GaugeWidget_rightPercentageBackground)) {
				setRightPercentageBackgroundColor(color);
			}
		}
		else {
			setRightPercentageBackgroundResource(backgroundResourceId);
		}
		// noDataBackground
		backgroundResourceId = attributes.getResourceId(R.styleable.GaugeWidget_noDataBackground, -1);
		if (backgroundResourceId == -1) {
			// Check if its a color
			int color = attributes.getColor(R.styleable.GaugeWidget_noDataBackground, -1);
			if (attributes.hasValue(R.styleable.GaugeWidget_noDataBackground)) {
				setNoDataBackgroundColor(color);
			}
		}
		else {
			setNoDataBackgroundResource(backgroundResourceId);
		}
	}

	private void setPercet(TextView percent1, TextView percent2, int percent) {

		// Out-of-range input throws before anything changes, including the value the callers store
		// afterwards.
		if (percent > 100 || percent < 0) {
			throw new InvalidParameterException();
		}

		if (!m_noMeasurments) {

			int width = m_gaugeWidgetView.getWidth();

			double ratio = (double)percent / (double)100;



			// Example: a width of 300 and a percent of 33 give 99 px and 201 px, so the two parts
			// always add up to the full width despite truncation.
			percent1.setWidth((int)(width * ratio));
			percent2.setWidth(width - (int)(width * ratio));


			percent1.setText(percent + "%");
			percent2.setText((100 - percent) + "%");


			float margin = getResources().getDimension(R.dimen.wefiCustomGaugeHorizontalEdgeMargin);

			// if percent width is lower than text width, hide the text
			if(percent1.getPaint().measureText(percent1.getText().toString()) >= percent1.getWidth() - margin) {
				percent1.setText("");
			}

			if(percent1.getPaint().measureText(percent2.getText().toString()) >= percent2.getWidth() - margin) {
				percent2.setText("");
			}

			// Requests a redraw, so dispatchDraw places the marker at the new boundary.
			invalidate();
		}
	}	

}
