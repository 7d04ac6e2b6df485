package com.bratenor.cross.factories.thrd;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.thrd.WfAsyncItf;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WfThreadFactoryTest {

    /**
     * The factory that EnginePrefs registers runs a long operation on another thread.
     */
    @Test
    public void asyncOperationRunsToItsCallbackOnAnotherThread() throws Exception {
        ThreadsGlobals.SetFactory(new WfThreadFactory());
        final CountDownLatch done = new CountDownLatch(1);
        final Thread[] ranOn = new Thread[1];
        ThreadsGlobals.GetFactory().LaunchAsyncOperation(new WfAsyncItf() {
            @Override
            public int StartLongOperation() {
                ranOn[0] = Thread.currentThread();
                done.countDown();
                return 0;
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ranOn[0]);
    }
}
