/*
 * Shows a button for clearing the app's clearable notification and, in its place, a tip to tag the
 * home Wi-Fi, with a separator line above them. onCreateView inflates the layout and looks up its
 * views, and onActivityCreated wires the button. updateFragment then sets each view's visibility
 * from a shared notification flag and the given state. The tip is shown only when the button
 * layout is hidden and no home affinity is known. Clicking the button hides its layout and then
 * recomputes the tip with the activity's current state.
 */
package com.bratenor.ui.main.homescreen;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.GuiTalker;
import com.bratenor.ui.main.R;

public class HomeScreenClearNotificationsFragment extends HomeScreenFragment {

    /**
     * Container of the clear button; its visibility also decides whether the tip and the separator
     * are shown.
     */
    private View m_clearNotificationsLayout;
    private View m_sureHomeTaggedLayout;
    private Button m_clearNotificationsButton;
    private TextView m_sureHomeTaggedTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment framework attaches the returned view
            // itself; if inflation or lookup throws, the error is reported and whatever
            // m_fragmentView already held is returned.
            m_fragmentView = inflater.inflate(
                    R.layout.home_screen_clear_notifications_button,
                    container,
                    false);
            findComponents();
        }catch (Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }
        return m_fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The state read here is passed to setup only; a later click reads the current state
            // from the activity.
            initClearNotificationsButton(m_homeScreenActivity.getState());
        }catch (Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }
    }

    @Override
    void initFragment(WeFiExtendedState state) {
        // Required to implement
    }

    @Override
    protected void updateFragment(WeFiExtendedState state) {
        // The button layout must be updated first, because homeTaggedTipVisibility reads its
        // visibility to decide the tip.
        updateClearNotificationButton();
        homeTaggedTipVisibility(state);
    }

    private void findComponents() {
        m_clearNotificationsLayout=findViewCheckNoNull(R.id.homeScreenClearNotificationsLayout);
        m_sureHomeTaggedLayout=findViewCheckNoNull(R.id.sureHomeTaggedLayout);
        m_clearNotificationsButton=(Button) findViewCheckNoNull(R.id.clearNotificationsButton);
        m_sureHomeTaggedTextView=(TextView) findViewCheckNoNull(R.id.sureHomeTaggedTextView);
    }

    private void initClearNotificationsButton(final WeFiExtendedState state) {
        m_clearNotificationsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After the app is told, the layout is hidden at once rather than waiting for the
                // next update. The tip is then recomputed, so it appears unless the state already
                // has a home affinity.
                GuiSingleWefiApp.getInstance().cmds().notifyNotificationCleared();
                m_clearNotificationsLayout.setVisibility(View.GONE);
                HomeScreenClearNotificationsFragment.this.homeTaggedTipVisibility(m_homeScreenActivity.getState());
            }
        });
        // Html.fromHtml renders the markup inside the string resource, so the tip can carry
        // formatting.
        m_sureHomeTaggedTextView.setText(Html.fromHtml(getResources().getString(R.string.tagMakeSureHomeWiFiTagged)));
    }

    private void updateClearNotificationButton() {
        // Reads the flag on each update, so the layout reappears if a clearable notification is
        // shown again after a click.
        m_clearNotificationsLayout.setVisibility(GuiTalker.getInstance().getClearableNotificationIsShown() ? View.VISIBLE : View.GONE);
    }

    private void homeTaggedTipVisibility(WeFiExtendedState state) {
        try {
            // Example: a state with no home affinity and a hidden button layout shows the tip,
            // while a visible button layout always hides it. A null state counts as having no home
            // affinity.
            if ((state != null && state.isHomeAffinityDefined()) || m_clearNotificationsLayout.getVisibility() == View.VISIBLE)
                m_sureHomeTaggedLayout.setVisibility(View.GONE);
            else
                m_sureHomeTaggedLayout.setVisibility(View.VISIBLE);

            // show the separator line only if either layout is visible
            getActivity().findViewById(R.id.clearNotificationUpperSeparator).setVisibility(m_clearNotificationsLayout.getVisibility() == View.VISIBLE || m_sureHomeTaggedLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }catch (Throwable e) {
            // Failures here are reported, including a failed separator lookup in the activity.
            ErrorReportsMngr.errorReport(e);
        }
    }

}
