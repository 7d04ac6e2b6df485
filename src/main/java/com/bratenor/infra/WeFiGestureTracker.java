package com.bratenor.infra;

import android.view.MotionEvent;
import android.view.View;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

/**
 * Touch listener that runs executeAction when a second finger touches the view (a two-finger
 * gesture), once per gesture.
 */
public abstract class WeFiGestureTracker implements View.OnTouchListener {

    protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

    private boolean m_actionDone = false;

    public abstract void executeAction();

    public abstract OnTouchResults onTouchResult();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_actionDone = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!m_actionDone && event.getPointerCount() >= 2) {
                    m_actionDone = true;
                    executeAction();
                }
                break;
            default:
                break;
        }
        return onTouchResult().value();
    }
}
