/*
 * Checks that init refuses a made-up SDK key and the app's placeholder keys. For each key, a fresh
 * client and recorder run init and the main looper is drained. The test then expects an
 * invalid-key reply and init state, no client held by the engine, and any request rejected as not
 * initialized.
 */
package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bratenor.engine.sdk.SdkTestEngine;
import com.bratenor.sdk.common.WeANDSFResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK key check of init: a made-up key and the app's placeholder keys are refused. */
@RunWith(RobolectricTestRunner.class)
public class SdkKeyCheckTest {

    @Test
    public void madeUpAndPlaceholderKeysAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine is built so that its handler's client list can be checked after each refusal.
        SdkTestEngine engine = new SdkTestEngine(app);

        for (String key : new String[] {"QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVo=12345", "YOUR_WEFI_SDK_KEY", "YOUR_WEANDSF_API_KEY"}) {
            SdkRecorder rec = new SdkRecorder();
            WeANDSFClient clnt = new WeANDSFClient();
            clnt.init(app, key, rec.observer(IWeANDSFClientObserver.class), null);
            // Runs what init posted to the main looper, so the reply reaches the recorder.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(key, WeANDSFResults.INVALID_KEY, rec.await("onInitReply").args[0]);
            assertEquals(WeANDSFResults.INVALID_KEY, clnt.getInitState());
            // A refused key must leave the engine's client list empty.
            assertEquals(0, engine.handler().sdkClnts().size());
            try {
                clnt.getOperationMode();
                fail("a refused client made a request");
            } catch (WeFiNotInitializedException expected) {
            }
        }
    }
}
