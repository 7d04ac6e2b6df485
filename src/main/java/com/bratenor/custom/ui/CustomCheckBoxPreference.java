/*
 * Reads two styleable attributes once at construction and applies them to the title view each time
 * the preference binds its row. The colour is applied only when the attribute was given;
 * single-line defaults to true.
 */
package com.bratenor.custom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Check box preference whose title takes the colour and the single-line setting given by the
 * title_text_color and title_single_line attributes.
 */
public class CustomCheckBoxPreference extends CheckBoxPreference
{
	private int m_titleTextColor;
	private boolean m_hasTitleTextColor;
	private boolean m_titleSingleLine = true;

	public CustomCheckBoxPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs)
	{
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckBoxPreference);
		// hasValue is checked separately because getColor's default of 0 could not be told apart
		// from a real transparent colour.
		m_hasTitleTextColor = attributes.hasValue(R.styleable.CustomCheckBoxPreference_title_text_color);
		m_titleTextColor = attributes.getColor(R.styleable.CustomCheckBoxPreference_title_text_color, 0);
		m_titleSingleLine = attributes.getBoolean(R.styleable.CustomCheckBoxPreference_title_single_line, true);
		// Returns the TypedArray to the system; no attribute may be read from it after this.
		attributes.recycle();
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		TextView title = (TextView) view.findViewById(android.R.id.title);
		// A layout without an android.R.id.title view skips the styling.
		if (title != null)
		{
			title.setSingleLine(m_titleSingleLine);
			if (m_hasTitleTextColor)
			{
				title.setTextColor(m_titleTextColor);
			}
		}
	}
}
