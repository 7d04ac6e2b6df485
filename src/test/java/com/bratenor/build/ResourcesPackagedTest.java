package com.bratenor.build;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesPackagedTest {
    @Test
    public void packagedIdsKeepTheFirstCommitsValues() {
        assertEquals("com.bratenor.wefi:id/AutoModeToggleButton",
                RuntimeEnvironment.getApplication().getResources().getResourceName(com.bratenor.ui.main.R.id.AutoModeToggleButton));
    }
}
