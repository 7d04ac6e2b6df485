/*
 * Shows a scoreboard of three gauges (traffic, connection time and performance) inside a view
 * animator that arrow buttons page through. onCreateView inflates the layout and looks up the
 * views. onActivityCreated then attaches the arrow handlers, so the lookups must come first.
 * initFragment shows or hides the whole block from a GUI preference, and resetScoareboard asks for
 * confirmation before calling noMeasurements(true) on each gauge. Per-state updates do nothing
 * here.
 */
package com.bratenor.ui.main.homescreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.bratenor.custom.ui.GaugeWidget;
import com.bratenor.custom.ui.MultipleValueGaugeWidget;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.main.R;

public class HomeScreenGaugesFragment extends HomeScreenFragment 
{

	// //////////////////////////
	// Creator
	// //////////////////////////	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        // Any error during inflation or lookup is reported rather than thrown. The method then
        // returns whatever m_fragmentView holds, which is not replaced if inflate itself threw.
        try {
    		m_fragmentView = inflater.inflate(R.layout.home_screen_gauges, container, false);	
    		findComponents();
        } catch (Throwable e) {
        	ErrorReportsMngr.errorReport(e);
        }
		return m_fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the arrow and animator fields are already looked up.
		initGaugesView();
	}
	


	// //////////////////////////
	// Member Functions
	// //////////////////////////	
	@Override
	protected void updateFragment(WeFiExtendedState wefiExtState) {
	}
	
	@Override
	void initFragment(WeFiExtendedState wefiState) {
		// The separator is looked up in the activity's view tree, not the fragment's, and is
		// hidden or shown together with the gauges layout.
		setVisible(GuiPrefs.getInstance().getShowScoreboard() 
					? View.VISIBLE 
					: View.GONE, 
					m_gaugesLayout,
					getActivity().findViewById(R.id.gaugesUpperSeparator));
	}
	
	void resetScoareboard() {
		// OK resets all three gauges; Cancel only dismisses, leaving their values as they were.
		new AlertDialog.Builder(getActivity())
		.setMessage(R.string.gaugeResetScoreboardDialogMessage)
		.setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_trafficGauge.noMeasurements(true);
					m_connectionTimeGauge.noMeasurements(true);
					m_performanceGauge.noMeasurements(true);
				}
		})
		.setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		}).show(); 
	}
	
	
	// //////////////////////////
	// Private Functions
	// //////////////////////////	
    private void findComponents() 
    {
    	m_gaugesLayout = findViewCheckNoNull(R.id.homeScreenGaugesLayout);
    	m_gaugesArrowUp = findViewCheckNoNull(R.id.arrowUpImageView);
    	m_gaugesArrowDown = findViewCheckNoNull(R.id.arrowDownImageView);
    	m_gaugesAnimator = (ViewAnimator)findViewCheckNoNull(R.id.gaugesViewAnimator);
    	m_trafficGauge = (GaugeWidget)findViewCheckNoNull(R.id.trafficGauge);
    	m_connectionTimeGauge = (GaugeWidget)findViewCheckNoNull(R.id.connectionTimeGauge);
    	m_performanceGauge = (MultipleValueGaugeWidget)findViewCheckNoNull(R.id.performanceGauge);
    }
    
    private void initGaugesView() 
    {
    	// Each arrow sets both animations before switching because the two directions share one
    	// animator. Without this, a click would reuse the animations of the last click in the
    	// other direction.
    	m_gaugesArrowUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	m_gaugesAnimator.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up));
		    	m_gaugesAnimator.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up));
		    	m_gaugesAnimator.showPrevious();
			}
		});
    	
    	m_gaugesArrowDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	m_gaugesAnimator.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down));
		    	m_gaugesAnimator.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down));
		    	m_gaugesAnimator.showNext();
			}
		});
    }
    
    
	// //////////////////////////
	// Private Members
	// //////////////////////////		
    private View m_gaugesLayout;
	private View m_gaugesArrowUp;
	private View m_gaugesArrowDown;
	private ViewAnimator m_gaugesAnimator;
	private GaugeWidget m_trafficGauge;
	private GaugeWidget m_connectionTimeGauge;
	private MultipleValueGaugeWidget m_performanceGauge;
}
