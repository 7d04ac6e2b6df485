/*
 * Base class for the home screen fragments. It keeps a reference to the hosting
 * HomeScreenActivity, taken when the fragment is attached. It also gives subclasses helpers to
 * look up views in their inflated layout, set several views' visibility at once, and show or close
 * a waiting dialog. Subclasses set m_fragmentView in onCreateView before calling
 * findViewCheckNoNull, and implement initFragment and updateFragment.
 */
package com.bratenor.ui.main.homescreen;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.base.dialog.LoaderDialog;

public abstract class HomeScreenFragment extends Fragment {

    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

    protected HomeScreenActivity m_homeScreenActivity;

    protected View m_fragmentView;

    private Dialog m_waitingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a HomeScreenActivity, the cast error is only printed and the
            // field keeps its previous value.
            m_homeScreenActivity = (HomeScreenActivity) activity;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    protected View findViewCheckNoNull(int id){
        // Searches only the fragment's own layout, so m_fragmentView must already be inflated. A
        // missing view finishes the hosting activity and returns null.
        View view=m_fragmentView.findViewById(id);
        if(view==null)
            getActivity().finish();
        return view;
    }

    protected void setVisible(int visibilityState, View... views){
        for(View view: views)
            view.setVisibility(visibilityState);
    }

    protected void showWaitingDialog() {
        // Each call creates a new dialog and replaces the stored reference, so
        // dismissWaitingDialog closes only the latest one.
        m_waitingDialog = new LoaderDialog(m_homeScreenActivity);
        m_waitingDialog.show();
    }

    protected void dismissWaitingDialog() {
        // Clearing the reference makes a second dismiss call do nothing.
        if (m_waitingDialog != null) {
            m_waitingDialog.dismiss();
            m_waitingDialog = null;
        }
    }

    abstract void initFragment(WeFiExtendedState state);
    abstract void updateFragment(WeFiExtendedState state);
}
