/*
 * Callback reporting either a chosen Venue or a choice of an unlisted venue.
 */
package com.bratenor.ui.base.dialog.listener;

import com.bratenor.sdk.common.Venue;

public interface OnVenueChosenListener
{
    public void onVenueNotListedChosen();
    public void onVenueChosen(Venue venue);
}
