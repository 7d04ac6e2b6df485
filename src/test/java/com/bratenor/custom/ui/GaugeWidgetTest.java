/*
 * Inflates the home screen gauges layout into a Robolectric activity and lays it out 400 px wide
 * to exercise GaugeWidget. Given a pair of percentages, a gauge sizes and labels its left and
 * right percentage views in proportion. With noMeasurements(true) it hides them and shows its
 * no-data view. Pairs that do not sum to 100, or a left percent above 100, throw
 * InvalidParameterException.
 */
package com.bratenor.custom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.security.InvalidParameterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's gauges, inflated from their layout as the gauges fragment inflates it. */
@RunWith(RobolectricTestRunner.class)
public class GaugeWidgetTest {

    /**
     * The view is inflated without a parent and then made the content view, so it is attached to a
     * started activity before the first layout.
     */
    private View inflateGauges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View gauges = LayoutInflater.from(activity).inflate(R.layout.home_screen_gauges, null);
        activity.setContentView(gauges);
        layout(gauges);
        return gauges;
    }

    /**
     * Width is fixed at 400; height may take up to 300. Layout then uses the measured height, so
     * every child gets real bounds.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 400, root.getMeasuredHeight());
    }

    @Test
    public void gaugeSplitsItsWidthByTheLeftPercentage() {
        View gauges = inflateGauges();
        GaugeWidget traffic = (GaugeWidget) gauges.findViewById(R.id.trafficGauge);
        assertEquals("Wi-Fi", ((TextView) traffic.findViewById(R.id.leftText)).getText().toString());

        traffic.noMeasurements(false, 30, 70);
        // the segments get their widths once laid out, and each draw reapplies the percentage
        layout(gauges);
        // The draw sits between two layouts: drawing reapplies the percentage to the segments, and
        // the second layout gives them their new widths.
        gauges.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        layout(gauges);
        TextView left = (TextView) traffic.findViewById(R.id.leftPercentage);
        TextView right = (TextView) traffic.findViewById(R.id.rightPercentage);
        // Example: if the first child is 380 px wide, the left view is (int) (380 * 0.3) = 114 px
        // and the right one gets the remaining 266.
        assertEquals((int) (traffic.getChildAt(0).getWidth() * 0.3), left.getWidth());
        assertEquals(traffic.getChildAt(0).getWidth(), left.getWidth() + right.getWidth());
        assertEquals("30%", left.getText().toString());
        assertEquals("70%", right.getText().toString());

        traffic.noMeasurements(true);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, traffic.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void gaugeRefusesPercentagesThatDoNotMakeAHundred() {
        GaugeWidget traffic = (GaugeWidget) inflateGauges().findViewById(R.id.connectionTimeGauge);
        try {
            // 30 + 60 = 90, short of 100, so the call must throw before fail() is reached.
            traffic.noMeasurements(false, 30, 60);
            fail();
        } catch (InvalidParameterException expected) {
        }
        try {
            // 101 is rejected on its own, with no right-hand value involved.
            traffic.setLeftPercent(101);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }
}
