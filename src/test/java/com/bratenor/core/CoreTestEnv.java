package com.bratenor.core;

import com.bratenor.behave.BehaveFactory;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.cache.opn.WfOpnFileCreator;
import com.bratenor.conf.WfConfig;
import com.bratenor.core.type.TInitMode;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.hessian.WeFiHesFactory;
import com.bratenor.cross.factories.net.NetFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.file.FileGlobals;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.infra.log.Logger;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfVersion;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.opn.TAutoSignInProtocol;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Queue;

/**
 * Starts the core the way the engine's bridge does: the global factories, the config of a fresh
 * root folder, then CoreFactory.Create. The platform's side of the core (scanner, observers,
 * system requests) is played by the test, as the platform adapter plays its own.
 */
public class CoreTestEnv
{
	public final File mRoot;
	public TWiFiCardState mWiFiCard = TWiFiCardState.WCD_SWITCHED_ON;
	/** When set before Start, also gets each event that the core tells the behaviour manager. */
	public Queue<BaseNotif> mBehaviorEvents;

	public CoreTestEnv(String runtimeIni) throws Exception
	{
		// The server talker's server on this machine, at a port where nothing listens.
		this(runtimeIni, 9);
	}

	/** With the server talker's server at the port on this machine. */
	public CoreTestEnv(String runtimeIni, int serverPort) throws Exception
	{
		ThreadsGlobals.SetFactory(new WfThreadFactory());
		FileGlobals.SetFactory(new FileFactory());
		// The platform's logger writes to the Android log, which a plain JVM doesn't have.
		Logger.setMinLogLevel(Integer.MAX_VALUE);
		TimeGlobals.SetFactory(WeFiTimeFactory.unq());
		WfNetGlobals.SetFactory(new NetFactory());
		WfHesGlobals.SetFactory(new WeFiHesFactory());
		WfEncGlobals.SetFactory(new EncFactory());
		mRoot = Files.createTempDirectory("core").toFile();
		Files.write(new File(mRoot, "general.ini").toPath(), ("[/wefi/general]\n[/wefi/general/default_server]\n"
				+ "host = S/\"127.0.0.1\"\nport = I/" + serverPort + "\n").getBytes(StandardCharsets.UTF_8));
		if (runtimeIni != null)
			Files.write(new File(mRoot, "runtime.ini").toPath(), runtimeIni.getBytes(StandardCharsets.UTF_8));
		CoreFactory.Destroy();
		Field f = WfConfig.class.getDeclaredField("mTheInstance");
		f.setAccessible(true);
		f.set(null, null);
		CoreFactory.CreateWfConfig(mRoot.getPath(), null);
	}

	public void Start(ApMgrObserverItf apObserver, ScannerItf scanner, WfServiceDetectionNotifierItf notifier,
			WfSystemRequestProviderItf systemRequests) throws Exception
	{
		BehaviorMgrItf behaviorMgr = BehaveFactory.Create(mRoot.getPath() + "/");
		if (mBehaviorEvents != null)
			behaviorMgr = Tap(behaviorMgr);
		CoreFactory.Create(mRoot.getPath(), WfVersion.Create(1, 0, 0, 1), Null(WfDeviceAndOsItf.class),
				Null(WfPackageSupplierItf.class), apObserver, Null(ServerTalkerObserverItf.class),
				Null(ServerTalkerDataSupplierItf.class), scanner, notifier, behaviorMgr, null, systemRequests,
				TInitMode.INM_REGULAR, TDeviceOperationMode.DOM_NORMAL_MODE, TPowerSupply.PWS_DEVICE_BATTERY,
				TScreenState.SST_SCREEN_ON, TScreenLock.SLK_SCREEN_UNLOCKED, mWiFiCard,
				TCellCardState.CCS_SWITCHED_OFF, TConnMode.WCM_AUTOMATIC, TBatteryChargingState.BCH_NOT_CHARGING, 80);
	}

	private BehaviorMgrItf Tap(BehaviorMgrItf real)
	{
		InvocationHandler h = (proxy, method, args) -> {
			if (method.getName().equals("Notify"))
				mBehaviorEvents.add((BaseNotif) args[0]);
			try
			{
				return method.invoke(real, args);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		};
		return (BehaviorMgrItf) Proxy.newProxyInstance(BehaviorMgrItf.class.getClassLoader(), new Class<?>[] { BehaviorMgrItf.class }, h);
	}

	/** Writes the community cache's operator file under root: the CafeNet spots belong to the realm cafe.example. */
	public static void WriteOpnFile(File root) throws Exception
	{
		WfOpnFileCreator opn = WfOpnFileCreator.Create();
		opn.AddRecord("/WLAN/CafeNet/*", 11, "Cafe Chain", TOpnOperatorType.OPN_PARTNER, "cafe.example", "Cafe Chain",
				TAutoSignInProtocol.SIP_WISPR, true, TWpaAuthType.WAT_DONT_CONNECT, true, false, 1.0f, 1.0f);
		File pids = new File(root, "pids");
		pids.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(pids, "OPN13_7.bin"));
		opn.Dump(out);
		out.close();
	}

	/** An object of the interface whose methods do nothing and return null, 0, false or such an object. */
	@SuppressWarnings("unchecked")
	public static <T> T Null(Class<T> itf)
	{
		InvocationHandler h = (proxy, method, args) -> {
			Class<?> r = method.getReturnType();
			if (r == boolean.class) return false;
			if (r == int.class) return 0;
			if (r == long.class) return 0L;
			if (r == float.class) return 0f;
			if (r == double.class) return 0d;
			if (r.isInterface()) return Null(r);
			return null;
		};
		return (T) Proxy.newProxyInstance(itf.getClassLoader(), new Class<?>[] { itf }, h);
	}
}
