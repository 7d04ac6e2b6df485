/*
 * Single-method callback for a skip action, taking no arguments.
 */
package com.bratenor.ui.base.dialog.listener;

public interface OnSkipListener
{
    public void onSkip();
}
