package com.bratenor.infra.os.factories;

import android.view.Display;

/**
 * definition of the window manager interface
 */
public interface WindowManagerItf {

	Display getDefaultDisplay();
}
