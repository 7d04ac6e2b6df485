/*
 * Checks the timers from WeFiTimeFactory under Robolectric. One timer is started and cancelled
 * straight away; a second one's observer records the context it receives and opens a latch. The
 * test waits up to five seconds on that latch, then checks that the very same context object came
 * back and that the cancelled observer was never called.
 */
package com.bratenor.cross.factories.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeFiTimerTest {

    /**
     * A started timer calls its observer once with the context it was given; a cancelled one never
     * does.
     */
    @Test
    public void timerRunsToItsCallbackAndCancelStopsIt() throws Exception {
        TimeGlobals.SetFactory(WeFiTimeFactory.unq());
        final CountDownLatch fired = new CountDownLatch(1);
        // A one-slot array and an AtomicInteger let the anonymous observers write results that the
        // test thread reads afterwards.
        final WfUnknownItf[] gotContext = new WfUnknownItf[1];
        final AtomicInteger cancelledCalls = new AtomicInteger();
        // An empty anonymous object gives a distinct identity for assertSame to compare.
        WfUnknownItf context = new WfUnknownItf() {};

        WfTimerItf cancelled = TimeGlobals.GetFactory().CreateTimer();
        cancelled.Start(50, new WfTimerObserverItf() {
            @Override
            public void Timer_OnTime(WfUnknownItf c) {
                cancelledCalls.incrementAndGet();
            }
        }, context);
        // Cancelled before its 50 ms are up. The other timer waits 100 ms, so by the time it
        // fires, this one would normally have been due if the cancel had not held.
        cancelled.Cancel();

        WfTimerItf timer = TimeGlobals.GetFactory().CreateTimer();
        timer.Start(100, new WfTimerObserverItf() {
            @Override
            public void Timer_OnTime(WfUnknownItf c) {
                gotContext[0] = c;
                fired.countDown();
            }
        }, context);

        assertTrue(fired.await(5, TimeUnit.SECONDS));
        assertSame(context, gotContext[0]);
        assertEquals(0, cancelledCalls.get());
    }
}
