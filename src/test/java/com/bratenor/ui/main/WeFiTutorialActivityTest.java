/*
 * Drives the tutorial activity under Robolectric and checks three things in order: the pager has
 * one page per entry of the tutorialTexts array, the counter reads "1/N" at first, and the right
 * arrow moves to the second page. It then clicks skip and expects the activity to finish and to
 * show the toast that tells where to find the tutorial again. The counter check after the arrow
 * relies on the pager having moved first.
 */
package com.bratenor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The tutorial: its pages come from the tutorial texts and images, the arrow pages on and the
 * numbering follows, and skip closes it with the hint where to find it again.
 */
@RunWith(RobolectricTestRunner.class)
public class WeFiTutorialActivityTest {

    @Test
    public void arrowsPageThroughTheTutorialAndSkipClosesIt() {
        WeFiTutorialActivity tutorial = Robolectric.buildActivity(WeFiTutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialViewPager);
        // The expected count is taken from the resource array, so adding or removing a tutorial
        // text changes both sides of the comparison alike.
        int pages = tutorial.getResources().getStringArray(R.array.tutorialTexts).length;
        assertEquals(pages, pager.getAdapter().getCount());
        TextView number = (TextView) tutorial.findViewById(R.id.tutorialPageNumberTextView);
        assertEquals("1/" + pages, number.getText().toString());

        tutorial.findViewById(R.id.tutorialPageNumberRightArrow).performClick();
        // Idling the main looper runs any work the click queued on the UI thread before the pager
        // position and counter are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/" + pages, number.getText().toString());

        tutorial.findViewById(R.id.skipTextView).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(tutorial.getString(R.string.tutorialChooseAboutToast), ShadowToast.getTextOfLatestToast());
    }
}
