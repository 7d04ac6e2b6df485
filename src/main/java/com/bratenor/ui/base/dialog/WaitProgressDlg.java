/*
 * Shows one indeterminate progress dialog with a message from a text resource, swaps its text or
 * closes it, and can close it by itself after a delay. Showing a dialog first closes any current
 * dialog and timer, so one instance holds at most one dialog. A timer thread posts the close to
 * the given handler, which then runs the timeout callback and logs a warning. Key events are
 * consumed, so keys cannot close the dialog.
 */
package com.bratenor.ui.base.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class WaitProgressDlg
{
    private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
    /**
     * Marks a dialog with no auto-close; the timer is created only for values above zero.
     */
    private static final int NO_TIMEOUT = -1;
    
    private ProgressDialog m_popupDlg;
    private OnWaitDialogTimoutReached m_onTimoutReached;
    private final Context m_ctx;
    private Timer m_timerKillProg;
    private final Handler m_handler;
    
    /**
     * Runs on the Timer's own thread, so it only posts the close to the handler's thread and does
     * not touch the dialog itself.
     */
    private class KillProgressTask extends TimerTask
    {
        public void run()
        {
            m_handler.post( m_dismissPopup );
        }
    }
    
    public WaitProgressDlg(Context ctx, Handler handler)
    {
        this.m_ctx = ctx;
        this.m_handler = handler;
    }
    
    /**
     * Cancels any pending timeout first so it cannot fire later, then closes the dialog; returns
     * true only if a dialog was showing.
     */
    public boolean dismissPopup()
    {
        boolean uiClosed = false;
        
        if(m_timerKillProg != null)
        {
            m_timerKillProg.cancel();
            m_timerKillProg = null;
        }
        
        if(m_popupDlg != null)
        {
            uiClosed = true;
            
            m_popupDlg.dismiss();
            m_popupDlg = null;
        }
        
        return uiClosed;
    }
    
    /**
     * Cancelling the timer means the updated dialog no longer closes on a timeout; with no dialog
     * showing, it opens a new one.
     */
    public void changePopup(int strId)
    {
        if(m_timerKillProg != null)
        {
            m_timerKillProg.cancel();
            m_timerKillProg = null;
        }
        
        if(m_popupDlg != null)
        {
            m_popupDlg.setMessage( m_ctx.getText(strId) );
        }
        else
        {
            showPopup(strId);
        }
    }
    
    public void showPopup(int strId)
    {
        showPopup(strId, NO_TIMEOUT, false);
    }

    private final Runnable m_dismissPopup = new Runnable()
    {
        @Override
        public void run()
        {
            dismissPopup();
            if(m_onTimoutReached != null)
            {
                m_onTimoutReached.onTimoutReached();
            }
            LOG.w( "WaitProgressDlg was closed due to timer hitting it's limit. Why didn't we get a dismiss signal on time?" );
        }
    };
    
    private void showPopup(int strId, int milliseconds, boolean cancelable)
    {
        try
        {
            // Clears any earlier dialog and timer so both fields refer only to the newest dialog.
            dismissPopup();
            
            
            if(milliseconds>0)
            {
                m_timerKillProg = new Timer("WaitProgressDlg");
                m_timerKillProg.schedule( new KillProgressTask(), milliseconds);
            }
            
            if(cancelable)
            {
                m_popupDlg = ProgressDialog.show(m_ctx, "", m_ctx.getText(strId), true, true, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                    }
                });
            }
            else
            {
                m_popupDlg = ProgressDialog.show(m_ctx, "", m_ctx.getText(strId));
            }
            
            // Returning true marks every key, Back included, as handled, so the user cannot close
            // the dialog by key.
            m_popupDlg.setOnKeyListener( new DialogInterface.OnKeyListener()
            {
                
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
                {
                    String str = "null";
                    if(event != null)
                    {
                        str = event.toString();
                    }
                    LOG.d("returning true for event: ", str);
                    return true;
                }
            } );
        }
        catch(Exception e)
        {
            // Exceptions are reported here and not passed to the caller, so m_popupDlg may stay
            // null afterwards.
            ErrorReportsMngr.errorReport(e);
        }
    }
    
    /**
     * Callback run on the handler's thread after a timeout has closed the dialog.
     */
    public static abstract class OnWaitDialogTimoutReached
    {
        public abstract void onTimoutReached();
    }
}
