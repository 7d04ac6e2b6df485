/*
 * Serves as the base activity for screens shown as dialogs: after the normal create it sets the
 * window background from a color resource. It also gives subclasses shortcuts to ButtonUtil for
 * press indentation and per-state button images.
 */
package com.bratenor.ui.base.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;

import com.bratenor.ui.base.R;
import com.bratenor.ui.base.WeFiBaseActivity;
import com.bratenor.ui.base.util.ButtonUtil;
import com.bratenor.ui.base.util.CustomImages;

public abstract class DisplayDialogActivity extends WeFiBaseActivity {
	protected static final int LARG_INDENTATION_VALUE = 8;
	protected static final int MEDIUM_INDENTATION_VALUE = 5;
	protected static final int SMALL_INDENTATION_VALUE = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.wefiTransparentBlack);
	}
	
	protected void setButtonClickIndentation(final Button button, final ButtonUtil.Indentation indent) {
		ButtonUtil.setButtonClickIndentation(button, indent);
	}
	
	protected void setButtonClickIndentation(final Button button){
		// Defaults to the small indentation.
		setButtonClickIndentation(button, ButtonUtil.Indentation.SMALL_INDENTATION);
	}
	
	protected Drawable customizeButton(final Button button, final CustomImages.Image pressed, final CustomImages.Image enabled, final CustomImages.Image disabled) {
		// Returns the drawable produced by ButtonUtil for the three given images.
		return ButtonUtil.customizeButton(button, pressed, enabled, disabled);
	}
}
