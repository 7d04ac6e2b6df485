/*
 * Helpers that restyle a Button. One installs a touch listener that shifts the button's content
 * right and down while it is pressed. The other builds a StateListDrawable background from custom
 * images and falls back, state by state, to the button's existing background. customizeButton
 * expects that background to be a StateListDrawable and relies on CustomImages.getDrawable
 * returning one entry per requested image, in the order pressed, enabled, disabled.
 */
package com.bratenor.ui.base.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public abstract class ButtonUtil
{
	public enum Indentation
	{
		/**
		 * Amounts in pixels, added to the left and top padding while the button is pressed.
		 */
		SMALL_INDENTATION(3), MEDIUM_INDENTATION(5), LARG_INDENTATION(8);

		private Indentation(int indentValue)
		{
			m_indentValue = indentValue;
		}

		private int m_indentValue;
	}

	public static void setButtonClickIndentation(	final Button button,
													final Indentation indent)
	{
		button.setOnTouchListener(new View.OnTouchListener()
		{
			// Captured once when the listener is created, so padding changed elsewhere afterwards
			// is overwritten on the next touch.
			private int m_initialLeftPadding = button.getPaddingLeft();
			private int m_initialTopPadding = button.getPaddingTop();
			private int m_initialRightPadding = button.getPaddingRight();
			private int m_initialBottomPadding = button.getPaddingBottom();

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// Only left and top grow, which moves the content toward the bottom-right;
						// e.g. MEDIUM_INDENTATION with a left padding of 10 gives 15.
						v.setPadding(	m_initialLeftPadding + indent.m_indentValue,
										m_initialTopPadding + indent.m_indentValue,
										m_initialRightPadding,
										m_initialBottomPadding);
						break;
					}

					// ACTION_UP and ACTION_CANCEL put the captured padding back.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						v.setPadding(	m_initialLeftPadding,
										m_initialTopPadding,
										m_initialRightPadding,
										m_initialBottomPadding);
						break;
					}
				}

				// Returning false leaves the event unconsumed, so the button's normal press and
				// click handling still run.
				return false;
			}
		});
	}
	
	public static Drawable customizeButton(	Button button,
											CustomImages.Image pressed,
											CustomImages.Image enabled,
											CustomImages.Image disabled)
	{
		StateListDrawable currentBackgrounds = (StateListDrawable) button
				.getBackground();
		StateListDrawable newBackgrouds = new StateListDrawable();

		Drawable[] customImages = CustomImages.getDrawable(pressed, enabled,
				disabled);

		int[] pressedState =
		{ android.R.attr.state_pressed, android.R.attr.state_enabled };

		int[] focusedState =
		{ android.R.attr.state_focused, android.R.attr.state_enabled };

		// When a custom image is missing, the old background is switched into the same state and
		// its current drawable is copied, which keeps the original look for that state.
		if (customImages[0] != null)
		{
			newBackgrouds.addState(pressedState, customImages[0]);
			newBackgrouds.addState(focusedState, customImages[0]);
		}
		else
		{
			currentBackgrounds.setState(pressedState);
			newBackgrouds.addState(pressedState,
					currentBackgrounds.getCurrent());

			currentBackgrounds.setState(focusedState);
			newBackgrouds.addState(focusedState,
					currentBackgrounds.getCurrent());
		}

		// Order matters because StateListDrawable uses the first entry that matches. Pressed and
		// focused are added before the plain enabled entry, and the disabled entry matches on the
		// negated enabled attribute.
		if (customImages[1] != null)
		{
			newBackgrouds.addState(new int[]
			{ android.R.attr.state_enabled }, customImages[1]);
		}
		else
		{
			currentBackgrounds.setState(new int[]
			{ android.R.attr.state_enabled });
			newBackgrouds.addState(new int[]
			{ android.R.attr.state_enabled },
					currentBackgrounds.getCurrent());
		}

		if (customImages[2] != null)
		{
			newBackgrouds.addState(new int[]
			{ -android.R.attr.state_enabled }, customImages[2]);
		}
		else
		{
			currentBackgrounds.setState(new int[]
			{ -android.R.attr.state_enabled });
			newBackgrouds.addState(new int[]
			{ -android.R.attr.state_enabled },
					currentBackgrounds.getCurrent());
		}

		// Only returned, not set on the button; the caller applies it.
		return newBackgrouds;
	}
}
