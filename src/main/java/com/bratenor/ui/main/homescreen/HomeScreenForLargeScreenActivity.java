/*
 * Home screen variant that shows the screen as a fixed-size panel anchored to the bottom-right
 * corner of the display. If the spots-list preference is on, onCreate attaches an open gesture to
 * the logo. Each onResume recomputes the top-left corner and the size, clamps both to the display,
 * and applies them through ActivityWindow.
 */
package com.bratenor.ui.main.homescreen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.main.R;
import com.bratenor.ui.main.util.ActivityWindow;
import com.bratenor.ui.main.util.SpotsOpenGesture;

public class HomeScreenForLargeScreenActivity extends HomeScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gesture is attached only when the spots list is enabled in preferences.
        if (GuiPrefs.getInstance().getEnableSpotsList()) {
            // Setting up spots open gesture touch listener
            View logoBaseLayout = findViewById(R.id.logo);
            logoBaseLayout.setOnTouchListener(new SpotsOpenGesture(getApplicationContext()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set HomeScreen size and position
        Display display=getWindowManager().getDefaultDisplay();
        Point shiftLeftTop=getTopLeftScreenCoordinate(display);
        Point size=getScreenSize(display, shiftLeftTop);
        ActivityWindow.setActivitySize(this, shiftLeftTop.x, shiftLeftTop.y, size.x, size.y);
    }

    private Point getTopLeftScreenCoordinate(Display display){
        // The panel is measured back from the bottom-right corner, so a display smaller than the
        // panel yields negative coordinates. These are clamped to 0.
        Point shiftLeftTop=ActivityWindow.getTopLeftCoordinatesFromBottomRightCorner(display, 380, 580);
        if(shiftLeftTop.x < 0)
            shiftLeftTop.x=0;
        if(shiftLeftTop.y < 0)
            shiftLeftTop.y=0;
        return shiftLeftTop;
    }

    private Point getScreenSize(Display display, Point shiftLeftTop){
        float scale = getResources().getDisplayMetrics().density;
        // Converts 380 by 580 density-independent pixels to pixels with rounding. At density 2.0,
        // the width is (int)(760 + 0.5) = 760 and the height is 1160.
        Point size=new Point((int) ((380 * scale) + 0.5f), (int) ((580 * scale) + 0.5f));
        // The size is trimmed so the window ends at the display edge. For example, a
        // 700-pixel-wide display with x at 0 cuts the width from 760 to 700.
        if(size.x+shiftLeftTop.x > display.getWidth())
            size.x=display.getWidth()-shiftLeftTop.x;
        if(size.y+shiftLeftTop.y > display.getHeight())
            size.y=display.getHeight()-shiftLeftTop.y;
        return size;
    }
}
