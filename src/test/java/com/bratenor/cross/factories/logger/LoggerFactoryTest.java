/*
 * Checks that a LoggerFactory installed as WfLog's logger filters WfLog calls by the Android level
 * it was built with, and by a later level change on the factory. The anonymous channel turns each
 * call that reaches it into a short line, so the outcome is one string comparison.
 */
package com.bratenor.cross.factories.logger;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.bratenor.base.LogChannel;
import com.bratenor.base.WeFiSimpleLogger;
import com.bratenor.logger.WfLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class LoggerFactoryTest {

    private final List<String> mLines = new ArrayList<String>();

    /**
     * Only e and d are overridden. Each keeps just the last argument, prefixed with its severity
     * letter, so Err("Cls", "shown") would be recorded as "E shown" if that last argument is the
     * text.
     */
    private final LogChannel mChannel = new WeFiSimpleLogger("test") {
        @Override
        public void e(Object... message) {
            mLines.add("E " + message[message.length - 1]);
        }

        @Override
        public void d(Object... message) {
            mLines.add("D " + message[message.length - 1]);
        }
    };

    @After
    public void tearDown() {
        // WfLog's level fields are static and outlive the test, so they are reset for whatever
        // runs next in the same JVM.
        WfLog.mLevel = 0;
        WfLog.mMon = 0;
    }

    /**
     * As CrossLogger sets it up: the app's Android level gates the cross code's WfLog calls, and a
     * later level change reaches them too.
     */
    @Test
    public void androidLevelGatesCrossTraces() {
        LoggerFactory factory = new LoggerFactory(mChannel, Log.ERROR);
        WfLog.SetLogger(factory);
        WfLog.Debug("Cls", "hidden");
        WfLog.Err("Cls", "shown");

        // The new level reaches WfLog through the factory alone, with no second SetLogger call;
        // Noise is still expected to be filtered out.
        factory.setLoggingLevel(Log.DEBUG);
        WfLog.Debug("Cls", "now shown");
        WfLog.Noise("Cls", "hidden");

        assertEquals(4, WfLog.mLevel);
        // The list keeps call order, so this also checks that the error came before the later
        // debug line.
        assertEquals("[E shown, D now shown]", mLines.toString());
    }
}
