/*
 * Provides a dialog with no title and a transparent background that shows a rotating image while
 * work is in progress. Static methods also manage one shared waiting instance: showWaitingDialog
 * first dismisses any existing one, so the shared slot holds at most one dialog. Both static
 * methods are synchronized on the class.
 */
package com.bratenor.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.ui.base.R;

public class LoaderDialog extends Dialog{
	private Context m_context;
	private static Dialog s_waitingDialog = null; 
	
	protected LoaderDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}	
	
	public LoaderDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	public LoaderDialog(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View loaderView = getLayoutInflater().inflate(R.layout.loader_dialog_layout, null);
		setContentView(loaderView);
		final ImageView loader = (ImageView) findViewById(R.id.loaderImageView);
		// The animation is loaded with the context given at construction.
		final Animation rotateAnimation = AnimationUtils.loadAnimation(m_context, R.anim.clockwise_rotate_anim);
	    loader.startAnimation(rotateAnimation);
	}
	
	private void init(Context context){
		m_context = context;
		// Window features must be requested before content is set, which is why this runs from
		// every constructor rather than from onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	public static synchronized void showWaitingDialog(final Context context) {
    	dismissWaitingDialog(); 
    	try{
    		s_waitingDialog = new LoaderDialog(context);
        	s_waitingDialog.show();
    	} catch (IllegalArgumentException e){
    		ErrorReportsMngr.errorReport(e);
    	}    	
    }
	
	public static synchronized void dismissWaitingDialog(){
		if (s_waitingDialog != null){
			try{
				s_waitingDialog.dismiss();
				// The reference is cleared only after dismiss succeeds; on failure it is kept and
				// the exception is reported.
				s_waitingDialog = null;
			} catch(IllegalArgumentException e){
				ErrorReportsMngr.errorReport(e);
			}
		}
	}	
}
