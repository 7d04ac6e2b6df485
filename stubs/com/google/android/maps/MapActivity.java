// Stand-in for the Google Maps v1 add-on class com.google.android.maps.MapActivity (served by no repository);
// only the members that the spots map calls.
package com.google.android.maps;

import android.app.Activity;

/** Base of an activity that shows a MapView. */
public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
