package com.bratenor.test;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for tests whose code sends requests with Apache HttpClient 4.5 or Hessian: the
 * sandbox would mix the legacy org.apache.http classes that android-all carries with the library's,
 * and would load Hessian's serializers in two loaders, so both packages are left to the test class
 * path (where httpclient comes before android-all).
 */
public class HttpClientTestRunner extends RobolectricTestRunner {
    public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // the class entry makes the configuration differ from the default one (whose equality ignores
        // packages), so these tests get a sandbox of their own
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("com.caucho.")
                .doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient").build();
    }
}
