package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bratenor.engine.sdk.SdkTestEngine;
import com.bratenor.sdk.common.WeANDSFResults;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test code only: an observer of any client interface that records every call it gets. */
class SdkRecorder {
    static class Call {
        final String name;
        final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args == null ? new Object[0] : args;
        }
    }

    final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();

    <T> T observer(Class<T> itf) {
        return itf.cast(Proxy.newProxyInstance(itf.getClassLoader(), new Class<?>[] {itf}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class)
                return method.invoke(this, args);
            calls.add(new Call(method.getName(), args));
            return null;
        }));
    }

    /** The next call of that name (others before it are dropped), within 10 s. */
    Call await(String name) throws InterruptedException {
        Call c = next(name, 10000);
        assertNotNull("no " + name, c);
        return c;
    }

    /** The next call of either name (others before it are dropped), within 10 s. */
    Call awaitAny(String name, String other) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Call c = calls.poll(20, TimeUnit.MILLISECONDS);
            if (c != null && (c.name.equals(name) || c.name.equals(other)))
                return c;
        }
        throw new AssertionError("no " + name + " nor " + other);
    }

    /**
     * Hears the key check refuse the client (its key is made up), then registers it with the engine
     * as initAction registers a client after a valid key.
     */
    void registerBehindKeyCheck(SdkTestEngine engine, WeFiBaseClient clnt) throws Exception {
        assertEquals(WeANDSFResults.INVALID_KEY, await("onInitReply").args[0]);
        engine.register(clnt.m_id, clnt.m_callback);
        assertEquals(WeANDSFResults.OK, await("onInitReply").args[0]);
        assertEquals(WeANDSFResults.OK, clnt.getInitState());
    }

    /** Whether a call of that name comes within the given time. */
    boolean hears(String name, long millis) throws InterruptedException {
        return next(name, millis) != null;
    }

    /** Waits up to 20 s, running the main looper, until the condition holds; returns it. */
    static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Waits on the test's main thread, running what the engine posts to the main looper meanwhile. */
    private Call next(String name, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Call c = calls.poll(20, TimeUnit.MILLISECONDS);
            if (c != null && c.name.equals(name))
                return c;
        }
        return null;
    }
}
