package com.bratenor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratenor.engine.EngineDevice;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.test.HttpClientTestRunner;
import com.bratenor.ui.base.EngineProcess;
import com.bratenor.ui.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;


/**
 * The app as a user starts it on a fresh install (the README's start command): a launcher opens the
 * launcher activity, and the app's own code starts the engine service and binds its SDK client, with
 * the stand-in servers of stubs/ running on this machine. Each step prints what the screen shows and
 * writes a PNG of it to the build folder. The licence must be accepted first; then the SDK key check,
 * which stays in force, refuses the app's placeholder key.
 */
@RunWith(HttpClientTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartAppTest.ServicesAsAndroidRunsThem.class)
public class StartAppTest {

	private static final String SITE_BODY = "internet is here";

	private Object mBackend;
	private Object mSite;
	private Object mCrashes;

	/**
	 * The stand-in servers run off the device, on free local ports (loaded by the JVM's own class
	 * loader, not Robolectric's), and the app's settings name them.
	 */
	@Before
	public void startServersAndPointTheSettingsAtThem() throws Exception {
		Processes.reset();
		mBackend = call(offDevice("stubs.backend.BackendServer"), "Start");
		mSite = offDevice("stubs.hotspot.HotspotSite").getConstructor(String.class).newInstance(SITE_BODY);
		call(mSite, "Start");
		mCrashes = offDevice("stubs.crashreport.CrashReportServer").getConstructor().newInstance();
		String crashUrl = (String) call(mCrashes, "start");
		Application app = RuntimeEnvironment.getApplication();
		// The phone's battery state, which Android keeps as a sticky broadcast.
		EngineDevice.battery(app, 80, false);
		File config = new File(WeFiUtil.getInternalCrossPlatformStorageLocation(app));
		Files.write(new File(config, "runtime.ini").toPath(), ("[/wefi/runtime]\n[/wefi/runtime/inet_test]\n"
				+ "[/wefi/runtime/inet_test/sites]\n[/wefi/runtime/inet_test/sites/0]\nname = S/\"Local\"\n"
				+ "url = S/\"" + call(mSite, "SiteUrl") + "\"\nbody = S/\"" + SITE_BODY + "\"\n").getBytes(StandardCharsets.UTF_8));
		// The engine's crash reports go to <setting>/ctlClient/index.php.
		app.getSharedPreferences("engine_prefs_file", Context.MODE_MULTI_PROCESS).edit()
				.putString(WeFiOverridePrefsDefaults.engine_getCrashServerUrlKey(),
						crashUrl.substring(0, crashUrl.indexOf("/ctlClient/")))
				.commit();
	}

	@After
	public void stopServersAndTheApp() throws Exception {
		Processes.destroyServices();
		call(mBackend, "Stop");
		call(mSite, "Stop");
		call(mCrashes, "stop");
	}

	private static Class<?> offDevice(String className) throws Exception {
		return Class.forName(className, true, ClassLoader.getSystemClassLoader());
	}

	private static Object call(Object target, String method) throws Exception {
		if (target == null)
			return null;
		return target instanceof Class ? ((Class<?>) target).getMethod(method).invoke(null)
				: target.getClass().getMethod(method).invoke(target);
	}

	@Test
	public void freshInstallShowsTheLicenceThenTheInvalidKeyDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
		assertEquals(appInfo.className, app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity activity = build(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		// The engine refuses the init until the licence is accepted; its dialog shows once its page
		// has loaded.
		final AlertDialog eula = await("the licence dialog", () -> (AlertDialog) field(activity, "m_eulaDialog"));
		WebView page = ((View) field(eula, "m_eulaContentView")).findViewById(R.id.contentWebView);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		await("the licence dialog showing", () -> eula.isShowing() ? eula : null);
		assertNotNull(Processes.service("com.bratenor.engine.logic.EngineService"));
		pointTheEngineAtTheBackend();
		String eulaScreen = show(activity, "start-eula");
		assertTrue(eulaScreen, eulaScreen.contains(app.getString(R.string.eulaTitle)));

		// The user accepts: the app starts the engine anew and sends its init again, and the SDK key
		// check refuses the app's placeholder key.
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String invalidKey = app.getString(R.string.initFailedInvalidKey);
		await("the invalid-key dialog", () -> show(null, null).contains(invalidKey) ? invalidKey : null);
		final Service engineService = Processes.service("com.bratenor.engine.logic.EngineService");
		await("the engine up", () -> field(engineService, "m_engine"));
		// The engine's first server talk reaches the stand-in backend, which registers it.
		await("the engine registered at the backend", () -> ((Map<?, ?>) call(mBackend, "Registrations")).isEmpty() ? null : true);
		show(activity, "start-invalid-key");
	}

	/**
	 * The engine's first start on a fresh install sets its server setting to the built-in default;
	 * the setting, in the engine's process, then names the stand-in.
	 */
	private void pointTheEngineAtTheBackend() throws Exception {
		ClassLoader engine = Processes.service("com.bratenor.engine.logic.EngineService").getClass().getClassLoader();
		Object config = engine.loadClass("com.bratenor.core.CoreFactory").getMethod("GetConfig").invoke(null);
		Object server = engine.loadClass("com.bratenor.conf.WfConfigItf").getMethod("GetItemByAbsolutePath", String.class)
				.invoke(config, "/wefi/general/default_server");
		Class<?> key = engine.loadClass("com.bratenor.conf.WfConfigKeyItf");
		key.getMethod("Open").invoke(server);
		key.getMethod("SetString", String.class, String.class).invoke(server, "host", call(mBackend, "Host"));
		key.getMethod("SetInt32", String.class, int.class).invoke(server, "port", call(mBackend, "Port"));
		key.getMethod("Close").invoke(server);
	}

	private static <T extends Activity> ActivityController<T> build(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent);
	}

	/** Lets time pass on the main looper, as on a phone, until the thing is there. */
	private static <T> T await(String what, Callable<T> thing) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			T found = thing.call();
			if (found != null)
				return found;
			Thread.sleep(10);
		}
		throw new AssertionError("no " + what + " after 30 s; screen:\n" + show(null, null));
	}

	private static Object field(Object obj, String name) throws Exception {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * The screen: the activity and its title, then the texts of the visible views of each window, the
	 * topmost last. With a name, it is printed and drawn to a PNG in the build folder.
	 */
	static String show(Activity activity, String pngName) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (activity != null)
			sb.append("Activity: ").append(activity.getClass().getName()).append(", title: ").append(activity.getTitle()).append('\n');
		List<View> windows = windows();
		for (View root : windows) {
			sb.append("Window ").append(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle()).append(":\n");
			texts(root, sb);
		}
		if (pngName == null)
			return sb.toString();
		System.out.println("==== " + pngName + "\n" + sb);
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (int i = 0; i < windows.size(); i++) {
			View root = windows.get(i);
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if (i > 0 && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			canvas.save();
			if (i > 0)
				canvas.translate((dm.widthPixels - root.getWidth()) / 2f, (dm.heightPixels - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		File png = new File(buildDir(), pngName + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png);
		return sb.toString();
	}

	private static List<View> windows() {
		List<View> roots = new ArrayList<View>();
		WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
		for (String name : wmg.getViewRootNames()) {
			View root = wmg.getRootView(name);
			if (root != null && root.getVisibility() == View.VISIBLE && root.getWidth() > 0)
				roots.add(root);
		}
		return roots;
	}

	private static void texts(View view, StringBuilder sb) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append("  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		else if (view instanceof WebView)
			sb.append("  WebView: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), sb);
	}

	/** The build folder (target/ or the -DbuildDir one): the parent of the app's classes. */
	private static File buildDir() throws Exception {
		return new File(Processes.classesRoot().toURI()).getParentFile();
	}

	/**
	 * Starts and binds the app's own services as Android does: the service is created in the process
	 * that the manifest names for it (a process other than the app's has its own copy of the app's
	 * classes and its own Application), started services get onStartCommand, a bind gets the
	 * service's onBind binder, each on the main thread, in the order asked. Other intents go to
	 * Robolectric as usual.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class ServicesAsAndroidRunsThem extends ShadowContextImpl {
		@Implementation
		@Override
		protected ComponentName startService(final Intent intent) {
			final ServiceInfo info = Processes.resolve(intent);
			if (info == null)
				return super.startService(intent);
			Processes.onMainThreadOf(info, () -> Processes.record(info).start(new Intent(intent)));
			return new ComponentName(info.packageName, info.name);
		}

		@Implementation
		@Override
		protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
			final ServiceInfo info = Processes.resolve(intent);
			if (info == null)
				return super.bindService(intent, conn, flags);
			final Handler caller = new Handler(Looper.getMainLooper());
			Processes.onMainThreadOf(info, () -> {
				final IBinder binder = Processes.record(info).bind(new Intent(intent));
				caller.post(() -> conn.onServiceConnected(new ComponentName(info.packageName, info.name), binder));
			});
			return true;
		}
	}

	/** The app's processes and the services running in them. */
	static final class Processes {
		private static final Map<String, ClassLoader> s_loaders = new HashMap<String, ClassLoader>();
		private static final Map<String, ServiceRecord> s_services = new HashMap<String, ServiceRecord>();
		private static final Map<ClassLoader, Application> s_apps = new HashMap<ClassLoader, Application>();
		private static final Map<String, Handler> s_mainThreads = new HashMap<String, Handler>();

		static synchronized void reset() {
			s_loaders.clear();
			s_services.clear();
			s_apps.clear();
			for (Handler main : s_mainThreads.values())
				main.getLooper().quitSafely();
			s_mainThreads.clear();
		}

		/** At the end of the run, as the app's processes end. */
		static void destroyServices() {
			List<ServiceRecord> records;
			synchronized (Processes.class) {
				records = new ArrayList<ServiceRecord>(s_services.values());
			}
			for (final ServiceRecord r : records) {
				final CountDownLatch done = new CountDownLatch(1);
				onMainThreadOf(r.mInfo, () -> {
					r.destroy();
					done.countDown();
				});
				try {
					done.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		/**
		 * Each process has its main thread: the app's own is Robolectric's main looper, another gets
		 * a looper thread of its own.
		 */
		static synchronized void onMainThreadOf(ServiceInfo info, Runnable r) {
			String process = info.processName;
			if (process == null || process.equals(RuntimeEnvironment.getApplication().getApplicationInfo().processName)) {
				new Handler(Looper.getMainLooper()).post(r);
				return;
			}
			Handler main = s_mainThreads.get(process);
			if (main == null) {
				HandlerThread thread = new HandlerThread(process + " main");
				thread.start();
				main = new Handler(thread.getLooper());
				s_mainThreads.put(process, main);
			}
			main.post(r);
		}

		static ServiceInfo resolve(Intent intent) {
			Application app = RuntimeEnvironment.getApplication();
			try {
				if (intent.getComponent() != null)
					return app.getPackageName().equals(intent.getComponent().getPackageName())
							? app.getPackageManager().getServiceInfo(intent.getComponent(), 0) : null;
				ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
				return ri != null && ri.serviceInfo != null && app.getPackageName().equals(ri.serviceInfo.packageName)
						? ri.serviceInfo : null;
			} catch (Exception e) {
				return null;
			}
		}

		static synchronized Service service(String className) {
			ServiceRecord r = s_services.get(className);
			return r == null ? null : r.mService;
		}

		static synchronized ServiceRecord record(ServiceInfo info) {
			ServiceRecord r = s_services.get(info.name);
			if (r == null) {
				r = new ServiceRecord(info, loader(info.processName));
				s_services.put(info.name, r);
			}
			return r;
		}

		/** The app's own process uses the test's classes; another gets its own copy and Application. */
		private static ClassLoader loader(String processName) {
			Application app = RuntimeEnvironment.getApplication();
			if (processName == null || processName.equals(app.getApplicationInfo().processName))
				return StartAppTest.class.getClassLoader();
			ClassLoader loader = s_loaders.get(processName);
			if (loader == null) {
				loader = new EngineProcess.ProcessClassLoader(new URL[] { classesRoot() }, StartAppTest.class.getClassLoader());
				s_loaders.put(processName, loader);
				try {
					Application processApp = (Application) loader.loadClass(app.getApplicationInfo().className)
							.getDeclaredConstructor().newInstance();
					ReflectionHelpers.callInstanceMethod(Application.class, processApp, "attach",
							ClassParameter.from(Context.class, app.getBaseContext()));
					s_apps.put(loader, processApp);
					processApp.onCreate();
				} catch (Exception e) {
					throw new IllegalStateException("cannot start process " + processName, e);
				}
			}
			return loader;
		}

		static synchronized Application application(ClassLoader loader) {
			Application app = s_apps.get(loader);
			return app != null ? app : RuntimeEnvironment.getApplication();
		}

		static URL classesRoot() {
			try {
				return EngineProcess.root(SingleWeFiApp.class);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static final class ServiceRecord {
		private final ServiceInfo mInfo;
		private final ClassLoader mLoader;
		private Service mService;
		private int mStartId;
		private final Map<Intent.FilterComparison, IBinder> mBinders = new HashMap<Intent.FilterComparison, IBinder>();

		ServiceRecord(ServiceInfo info, ClassLoader loader) {
			mInfo = info;
			mLoader = loader;
		}

		private Service created() {
			if (mService == null) {
				try {
					Service s = (Service) mLoader.loadClass(mInfo.name).getDeclaredConstructor().newInstance();
					synchronized (Processes.class) {
						mService = s;
					}
				} catch (Exception e) {
					throw new IllegalStateException("cannot create " + mInfo.name, e);
				}
				// Attached as Robolectric attaches services, to its process's Application; onCreate is
				// called here, on the main thread, without running the other queued work first.
				ServiceController.of(mService, new Intent().setComponent(new ComponentName(mInfo.packageName, mInfo.name)));
				ReflectionHelpers.setField(mService, "mApplication", Processes.application(mLoader));
				mService.onCreate();
			}
			return mService;
		}

		/**
		 * The process's classes are the context class loader of its calls (and so of the threads they
		 * start), as in that process on a phone.
		 */
		private <T> T inProcess(Callable<T> call) {
			ClassLoader before = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(mLoader);
			try {
				return call.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				Thread.currentThread().setContextClassLoader(before);
			}
		}

		void start(final Intent intent) {
			inProcess(() -> created().onStartCommand(intent, 0, ++mStartId));
		}

		IBinder bind(final Intent intent) {
			Intent.FilterComparison key = new Intent.FilterComparison(intent);
			if (!mBinders.containsKey(key))
				mBinders.put(key, inProcess(() -> created().onBind(intent)));
			return mBinders.get(key);
		}

		void destroy() {
			if (mService != null)
				inProcess(() -> {
					mService.onDestroy();
					return null;
				});
		}
	}
}
