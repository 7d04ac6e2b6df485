package com.bratenor.ui.main.util;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A class for setting the window properties of Android activities
 * (see the methods for details)
 */
public abstract class ActivityWindow {


    /**
     * Both limits are in dp, while the window methods in this class take pixels.
     */
    public static final int SMALL_WIDTH_DP = 380;
    public static final int SMALL_HEIGHT_DP = 580;

    /**
     *
     * @param activity              the activity which we want to change its properties
     * @param posX                  the horizontal position for the top left corner of the activity in pixels
     * @param posY                  the vertical position for the top left corner of the activity in pixels
     * @param width                 the activity's logic width in pixels
     * @param height                the activity's logic height in pixels
     */
    public static void setActivitySize(Activity activity, int posX, int posY, int width, int height) {
        // get the activity's window
        Window window = activity.getWindow();

        // let touches outside the window reach the windows behind it
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // don't dim any of the background behind the window
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // With TOP | LEFT gravity, the x and y set below are offsets from the top-left corner of the screen.
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        // set the window's width and height
        window.setLayout(width, height);

        // set the window's position
        window.getAttributes().x = posX;
        window.getAttributes().y = posY;
    }



    /**
     * Modify an activity, so that it will always be open near a specific point on the screen,
     * with a given width and variable height
     * This is done by modifying some of the activity's properties
     *
     * @param activity              the activity which we want to change its properties
     * @param posX                  the horizontal position for the top left corner of the activity in pixels
     * @param posY                  the vertical position for the top left corner of the activity in pixels
     * @param width                 the activity's logic width in pixels
     */
    public static void setActivityWidthSize(Activity activity, int posX, int posY, int width) {
        // WRAP_CONTENT lets the window height follow the content's measured height.
        setActivitySize(activity, posX, posY, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Modify an activity, so that it will always be open near a specific point on the screen
     * with a given logic height and variable width
     * This is done by modifying some of the activity's properties
     *
     * @param activity              the activity which we want to change its properties
     * @param posX                  the horizontal position for the top left corner of the activity in pixels
     * @param posY                  the vertical position for the top left corner of the activity in pixels
     * @param height                the activity's logic height in pixels
     */
    public static void setActivityHeightSize(Activity activity, int posX, int posY, int height) {
        // WRAP_CONTENT lets the window width follow the content's measured width.
        setActivitySize(activity, posX, posY, ViewGroup.LayoutParams.WRAP_CONTENT, height);
    }

    /**
     * Checks if the display's screen width is greater than 'widthDp'
     *
     * @param display               the result from - getWindowManager().getDefaultDisplay();
     * @param widthDp               the width to check in dp
     * @return                      'true' if the screen is bigger than 'widthDp'
     */
    public static boolean widthDpGreaterThan(Display display, int widthDp) {
        // The comparison is strict, so a width that converts to exactly widthDp returns false.
        return pixelsToDp(display, display.getWidth()) > widthDp;
    }

    /**
     * Checks if the display's screen height is greater than 'heightDp'
     *
     * @param display               the result from - getWindowManager().getDefaultDisplay();
     * @param heightDp              the height to check in dp
     * @return                      'true' if the screen is bigger than 'heightDp'
     */
    public static boolean heightDpGreaterThan(Display display, int heightDp) {
        // The comparison is strict, so a height that converts to exactly heightDp returns false.
        return pixelsToDp(display, display.getHeight()) > heightDp;
    }

    /**
     * Convert pixels to dp
     *
     * @param display               the result from - getWindowManager().getDefaultDisplay();
     * @param pixels                the number for converting
     * @return                      the 'pixels' in dp
     */
    private static int pixelsToDp(Display display, int pixels) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The result is truncated toward zero, e.g. 1080 px at
        // density 3.0 gives 1080 / 3 = 360, so 360 dp.
        return (int) (pixels / metrics.density);
    }

    /**
     * Convert dp to pixels
     *
     * @param display               the result from - getWindowManager().getDefaultDisplay();
     * @param dp                   the number for converting
     * @return                      the 'dp' in pixels
     */
    private static int dpToPixels(Display display, int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // For positive values this rounds to the nearest pixel, e.g. 380 dp at density 2.0 gives
        // 760.5, so 760 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Calculate coordinates for a view, so it will be set in the bottom right corner of the screen
     *
     * @param display               the result from - getWindowManager().getDefaultDisplay();
     * @param viewWidthDp           the view's width (that the view will have when it will be on the screen) in dp
     * @param viewHeightDp          the view's height (that the view will have when it will be on the screen) in dp
     * @return                      the top left corner coordinates (x and y in pixels) for the view to be on the
     *                              bottom right corner
     */
    public static Point getTopLeftCoordinatesFromBottomRightCorner(Display display, int viewWidthDp, int viewHeightDp) {

        // Either coordinate goes negative when the view is larger than the screen, e.g. a 1080 px
        // wide screen at density 3.0 and 380 dp (1140 px) gives x = -60.
        return new Point(display.getWidth()-dpToPixels(display, viewWidthDp),
                         display.getHeight()-dpToPixels(display, viewHeightDp));
    }

}
