/*
 * Sets up and serves the engine's SDK service context, built on the shared SingleWeFiApp
 * singleton. init installs the OS objects factory, the event handler and the basic commands, fills
 * in a default campaign, records the host app's package info, and loads a persisted set of other
 * SDK host packages. checkWeFiRunAllowed runs ordered gates and stores a fail reason, which
 * getInitFailDescription and getInitFailReason read back afterwards. The reported-packages set is
 * kept in a JSON file in the home directory; it is rewritten whenever the set grows or an
 * uninstalled package is pruned. Cache erasure, storage-location selection and recursive file
 * listings support settings resets and diagnostics.
 */
package com.bratenor.engine.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratenor.base.WeFiTimeType;
import com.bratenor.engine.BasicCmdsImpl;
import com.bratenor.engine.EngineEventsLstnr;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.SidManager;
import com.bratenor.engine.events.EventsHandler;
import com.bratenor.engine.factory.GlobalFactoriesPool;
import com.bratenor.engine.monitor.WeFiSpecificMonitorInfo;
import com.bratenor.engine.os.factories.OsObjectsFactory;
import com.bratenor.infra.Global;
import com.bratenor.infra.IAnalyticsPrefs;
import com.bratenor.infra.MultipleServicesHelper;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.ers.IErrorReportsConfig;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.os.factories.ActivityManagerItf;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.GsonConvert;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.sdk.common.WeFiPackageInfoUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Context for SDK service mode */
public class SingleServiceContext extends SingleWeFiApp 
{

	/**
	 * Created in init, so it is null until init has run.
	 */
	private WeFiSpecificMonitorInfo 	m_specificMonitorInfo;
	private EngineEventsLstnr 			m_engnEvntsLstnr;
	/**
	 * Static so a listener can be registered before the context is initialised; init hands it the
	 * context and the new event handler.
	 */
	private static IServiceInitListener	s_serviceInitListener;
	/**
	 * Created lazily on the first getSidSetBy call, backed by the private "sids" app directory.
	 */
	private SidManager 					m_sidMngr;
	/**
	 * When true, init sleeps 10 seconds before doing any setup.
	 */
	private boolean 					m_enableServiceTimer = false;
	/**
	 * Raised by resetAppSettings; eraseCache deletes files only while it is set, and clears it on
	 * every call.
	 */
	private boolean 					m_shouldEraseCache = false;
	/**
	 * A watchdog context skips loading the reported-packages file in init.
	 */
	private boolean 					m_isWatchDog = false;// true when this context is created for the watchdog
	private static final String 		REPORTED_SDK_PACKAGES_FILE_NAME = "ReportedSdkPackages.txt";
	/**
	 * Duplicates follow WeANDSFCallingAppInfo equality, because addPackage relies on HashSet.add
	 * returning false for an equal element. initReportedSdkPackages replaces the whole set with
	 * the file's contents.
	 */
	private HashSet <WeANDSFCallingAppInfo> m_reportedSdkPackages = new HashSet<WeANDSFCallingAppInfo>();
	/**
	 * Stays null if the package lookup in init fails; getReportedSdkPackages then returns an empty
	 * list.
	 */
	private WeANDSFCallingAppInfo 		m_activeApp; 					// The app that run currently WeFi code 
	/**
	 * Written by isWeFiAlreadyInstalled and returned by getInitFailDescription for
	 * WEFI_ALREADY_INSTALLED.
	 */
	private String m_otherWefiPackageName;
	/**
	 * Result of the latest checkWeFiRunAllowed call; null before the first check.
	 */
	private WeFiEventsInitFailedReason 	m_initFailReason;
	
	public SingleServiceContext()
	{
		m_isWatchDog = false;
	}
	public SingleServiceContext(boolean isWatchDog)
	{
		m_isWatchDog = isWatchDog;
	}

	/**
	 * Casts the base-class singleton, so a registered instance of another subclass makes this
	 * throw ClassCastException.
	 */
	public static SingleServiceContext getInstance()
	{
		return (SingleServiceContext) SingleWeFiApp.getInstance();
	}

	@Override
	protected void init(Context ctx)
	{
		if (m_enableServiceTimer)
		{
			try
			{
				// The interrupt is swallowed, so init simply continues early.
				Thread.sleep(10000);
			}
			catch (InterruptedException e)
			{
			}
		}

		// Base initialisation runs before any engine-specific setup below.
		super.init(ctx);

		// OsObjects.factory(), used by isRunningAllowedByCarrier and getRunningProcesses, depends
		// on this factory being installed.
		OsObjects.init(new OsObjectsFactory());

		m_engnEvntsLstnr = new EventsHandler();
		// Registers the current static setting changer with the global factory pool.
		GlobalFactoriesPool.setSettingChangerFactory(m_settingChanger);
		m_cmds = new BasicCmdsImpl();

		// Subscribes the error reports manager to engine events.
		m_engnEvntsLstnr.add(ErrorReportsMngr.eventsLstnr());

		// The default is written only when the stored campaign equals the "no campaign" sentinel,
		// so an already stored campaign is kept.
		if (EnginePrefs.getInstance().getCampaignID() == WeFiOverridePrefsDefaults.getInstance().engine_getNoCampaign())
		{
			int campaignId = WeFiOverridePrefsDefaults.getInstance().engine_getCampaignID();
			LOG.d("Setting campaign to " + campaignId);
			EnginePrefs.getInstance().setCampaginID(campaignId);
		}

		m_specificMonitorInfo = new WeFiSpecificMonitorInfo();
		
		// The active app is the package this context runs in. Its version name and code come from
		// PackageManager with no extra flags.
		String activePackageName = ctx.getPackageName();
		PackageInfo pckInfo;
		PackageManager pm = ctx.getPackageManager();
		try
		{
			pckInfo = pm.getPackageInfo(activePackageName, 0);
			m_activeApp = new WeANDSFCallingAppInfo(pckInfo.versionName, pckInfo.versionCode, activePackageName);
			m_activeApp.setWefiEngineVersion(WeFiVersionManager.weFiVer());
			LOG.d("activeApp=",m_activeApp);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// On failure m_activeApp is left null.
			FlowLogger.e("failed to get active package info!!!");
		}
		
		// The listener is called after the event handler exists, so it can add its own listeners
		// to it.
		if (s_serviceInitListener != null)
		{
			s_serviceInitListener.onInitFinished(ctx, m_engnEvntsLstnr);
		}
		if (!m_isWatchDog){
			initReportedSdkPackages();
		}

		
		FlowLogger.i("App: " ,((EnginePrefs)EnginePrefs.getInstance()).getConnectivityServerUrl(), ",Web: "
				,((EnginePrefs)EnginePrefs.getInstance()).getSocialServerUrl());
	}

	public static void setServiceInitListener(IServiceInitListener lstnr)
	{
		s_serviceInitListener = lstnr;
	}

	public WeFiSpecificMonitorInfo getSpecificMonitorInfo()
	{
		return m_specificMonitorInfo;
	}

	/**
	 * Lazily builds the SID manager, then delegates the lookup for the operator and CDMA cell.
	 */
	public HashSet<Integer> getSidSetBy(String operator, CdmaCellLocation cdmaCellLoc)
	{
		if (m_sidMngr == null)
			m_sidMngr = new SidManager(sidsFolder());

		return m_sidMngr.getSidSetBy(operator, cdmaCellLoc);
	}
	
	public static IWefiSettingChanger settingChanger()
	{
		// Created on first use; later calls return the same static instance.
		if (m_settingChanger == null)
			m_settingChanger = new com.bratenor.engine.logic.SettingChanger();

		return m_settingChanger;
	}

	@Override
	public IAnalyticsPrefs getAnalyticsPrefs()
	{
		return EnginePrefs.getInstance();
	}
	
	/**
	 * The gates are checked in order and the first one that matches decides. A registered master
	 * engine blocks only while its package is installed. If a master is registered but not
	 * installed, the carrier, existing-install and EULA gates are not evaluated, and the check
	 * passes. Otherwise the carrier, existing-install and pending-EULA checks follow.
	 */
	public boolean checkWeFiRunAllowed()
	{
		boolean ok = true;
		// Reset on each call so an earlier reason does not survive a passing check.
		m_initFailReason = WeFiEventsInitFailedReason.NO_FAIL_REASON;
		WeFiEngineAppInfo master = MultipleServicesHelper.getInstance().getMasterEngineAppInfo(App());
		if (master != null )
		{
			boolean isMasterPackageExists = WeFiPackageInfoUtil.isPackageInstalled(App(), master.getPackageName());
			FlowLogger.i("checkWeFiRunAllowed - master app: ",master, ",isMasterPackageExists=",isMasterPackageExists);
			if (isMasterPackageExists)
				m_initFailReason = WeFiEventsInitFailedReason.NOT_MASTER_WEFI_APP;
		}
		else if (!isRunningAllowedByCarrier())
		{
			m_initFailReason = WeFiEventsInitFailedReason.NOT_ALLOWED_BY_CARRIER;
		}
		else if (isWeFiAlreadyInstalled())
		{
			m_initFailReason = WeFiEventsInitFailedReason.WEFI_ALREADY_INSTALLED;
		}
		else if (UpgradeManager.getInstance().awaitingEula())
		{
			m_initFailReason = WeFiEventsInitFailedReason.NOT_ACCEPTED_EULA;
		}
		
		
		// ok is true only when no gate assigned a reason.
		ok = WeFiEventsInitFailedReason.NO_FAIL_REASON.equals(m_initFailReason);
		
		if (!ok)
		{
			FlowLogger.i("WeFi init failed - reason: ",m_initFailReason);
			// Listeners are notified only once init has created the handler.
			if (m_engnEvntsLstnr != null)
				m_engnEvntsLstnr.onWeFiInitFailed(m_initFailReason);
		}
		
		return ok;
	}

	public File sidsFolder()
	{
		// Context.getDir creates the directory if it does not exist yet.
		return App().getDir("sids", Context.MODE_PRIVATE);
	}

	private boolean isWeFiAlreadyInstalled()
	{
		boolean result = false;
		// This has a side effect: it stores the other package name for getInitFailDescription.
		m_otherWefiPackageName = WeFiPackageInfoUtil.getWeFiAlreadyInstalledPackageName(App());
		if (m_otherWefiPackageName != null)
			result = true;

		return result;
	}
	
	public WeFiEventsInitFailedReason getInitFailReason()
	{
		return m_initFailReason;
	}
	
	/**
	 * @return For NOT_ALLOWED_BY_CARRIER the market reference URL, for WEFI_ALREADY_INSTALLED the package name
	 * of the WeFi app that is already installed, for all the other reasons an empty string
	 */
	public String getInitFailDescription(WeFiEventsInitFailedReason initFailReason)
	{
		String desc = "";
		// Any reason other than the two cases returns the empty string set above.
		switch (initFailReason)
		{
		case NOT_ALLOWED_BY_CARRIER:
			desc = EnginePrefs.getInstance().getMarketReferenceUrl();
			break;
		case WEFI_ALREADY_INSTALLED:
			desc = m_otherWefiPackageName;
			break;
		default:
			break;
		}
		return desc;
	}
	
	/**
	 * An empty alias list means running is allowed. Otherwise running is denied unless the
	 * installation carrier, or failing that the SIM operator name, matches an alias after essence
	 * normalisation. For example, with aliases "A,B" and an installation carrier that normalises
	 * to "B", the result is true and the SIM is never queried. Any exception is reported, and the
	 * current retVal is returned.
	 */
	public boolean isRunningAllowedByCarrier()
	{
		boolean retVal = true;
		try
		{
			String buildCarrier = EnginePrefs.getInstance().getTargetCarrierAliases();
			LOG.d("WeFi.isRunningAllowedByCarrier: buildCarrier is ",buildCarrier);
			if(!TextUtils.isEmpty(buildCarrier))
			{
				retVal = false;
				// A limit of -1 keeps trailing empty entries, so "A,B," yields ["A","B",""].
				String[] buildCarrierList = (buildCarrier).split(",", -1);
				if (buildCarrierList != null && buildCarrierList[0] != "")
				{
					String installCarrier = EnginePrefs.getInstance().getInstallationCarrier();
					installCarrier = SidManager.getOperatorNameEssence(installCarrier);
					LOG.d("WeFi.isRunningAllowedByCarrier: installation carrier is ",installCarrier);
					if (!TextUtils.isEmpty(installCarrier))
					{
						retVal = CarrierExistInList(installCarrier,buildCarrierList);
					}
					
					// Falls back to the SIM operator when the installation carrier is empty or not
					// in the list.
					if (!retVal)
					{
						CellCommands cell = OsObjects.factory().cellCmds();				
						String homeOperator = cell.getSimOperatorName();
						homeOperator = SidManager.getOperatorNameEssence(homeOperator);
						// A null operator becomes "", so the equals comparison in
						// CarrierExistInList still has a non-null argument.
						homeOperator = homeOperator == null ? "" : homeOperator;
						LOG.d("WeFi.isRunningAllowedByCarrier: homeOperator is ",homeOperator);
						retVal = CarrierExistInList(homeOperator,buildCarrierList);
					}
				}
			}
		}
		catch(Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
		return retVal;
	}
	/**
	 * Each list entry is normalised with getOperatorNameEssence before comparing; the caller
	 * passes an operator that is already normalised. A null list yields false.
	 */
	private boolean CarrierExistInList(String homeOperator, String[] CarrierList)
	{
		boolean retVal = false;
		if (CarrierList != null)
		{
			for (String toCheck : CarrierList)
			{
				if (SidManager.getOperatorNameEssence(toCheck).equals(homeOperator))
				{
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
	/**
	 * Builds a comma-terminated list such as "a,b,". It returns null if the failure happens before
	 * the builder is created, and a partial builder if it happens mid-loop.
	 */
	public StringBuilder getRunningProcesses()
	{
		StringBuilder sb = null;
		try
		{
			ActivityManagerItf activityManager = OsObjects.factory().activityManager();
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			sb = new StringBuilder();

			for (ActivityManager.RunningAppProcessInfo pr : processes)
			{
				sb.append(pr.processName).append(",");
			}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}

		return sb;
	}
	public EngineEventsLstnr engineEvntsLstnr()
	{
		return m_engnEvntsLstnr;
	}
	
	/** 
	 * Reset all WeFi caching, including pPref&xml files
	 * Tells the engine to quit after files deletion, so that
	 * a reload of the Engine will read the newly-selected configuration params 
	 */
	@Override
	public void resetAppSettings(boolean includeQuit)
	{
		// Set first so that the erase performed here, or by a later eraseCache call, actually
		// deletes files.
		m_shouldEraseCache = true;
		if (includeQuit)
		{
			LOG.i("Killing self in order to apply setting changes: ");
			// When commands are initialised, only quitWeFi is called; no erase happens in this
			// branch.
			if (cmds().isInitialized())
			{
				cmds().quitWeFi();
			}
			else
			{
				// Without initialised commands, the user sees a toast on the app context and the
				// cache is erased at once.
				Toast.makeText(App(), "Can't close WeFi", Toast.LENGTH_LONG).show();
				LOG.w("WeFi.resetAppSettings(): WeFi.cmds() is null");
				eraseCache();
			}
			
		}
		else
		{
			eraseCache();
		}
	}
	
	protected void eraseCache() 
	{
		if (m_shouldEraseCache)
		{
			LOG.i("erasing cache files, except for server environment");
			
			// The server URLs and the external-storage flag are read before the wipe and written
			// back after resetApplicationSettings, so they survive the reset.
			String webServer = settingChanger().getSocialServerUrl();
			String crashServer = settingChanger().getCrashServerUrl();
			boolean cpUseExternalStorage = settingChanger().getCpUseExternalStorage();
			//remove main home directory
			File mainDir = new File(getHomeDir());
			WeFiUtil.eraseAllFiles(mainDir);
			
			//remove cross-platform files from external-storage 
			File externalDir =  new File(WeFiUtil.getExternalCrossPlatformStorageLocation());
			// The external cross-platform directory is wiped only if it exists.
			if (externalDir.exists())
				WeFiUtil.eraseAllFiles(externalDir);
			
			//reset application settings
			EnginePrefs.getInstance().resetApplicationSettings();
			EnginePrefs pref = (EnginePrefs) EnginePrefs.getInstance();
			pref.setSocialServerUrl(webServer);
			pref.setCrashServerUrl(crashServer);
			pref.setCpUseExternalStorage(cpUseExternalStorage);
		}
		
		// Cleared unconditionally, so a repeated call without a new resetAppSettings deletes
		// nothing.
		m_shouldEraseCache = false;
	}
	/**
	 * Returns "" if exploring the home directory throws.
	 */
	public String getInnerFilesDesc()
	{
		String desc = "";
		
		try{
			File mainDir = new File(getHomeDir());
			desc += Global.exploreDir(mainDir, getHomeDir());
		}
		catch(Exception e) 
		{
			LOG.e("ERROR in getInnerFilesDesc: " , e.toString());
		}		
		
		return desc;
	}
	/**
	 * Returns an empty list rather than null when exploring fails.
	 */
	public List<String> getInnerFilesDescAsArr()
	{
		List<String> filesDescArr ; 
		
		try{
			File mainDir = new File(getHomeDir());
			filesDescArr = exploreDirArr(mainDir);
		}
		catch(Exception e) 
		{
			LOG.e("ERROR in getInnerFilesDescAsArr: " , e.toString());
			filesDescArr = new LinkedList<String>();
		}		
		
		return filesDescArr;
	}

	/**
	 * Same listing as getInnerFilesDescAsArr, but rooted at the external cross-platform location.
	 */
	public List<String> getExternalCrossPlatformFilesDescAsArr()
	{
		List<String> filesDescArr ; 
		
		try{
			File mainDir = new File(WeFiUtil.getExternalCrossPlatformStorageLocation());
			filesDescArr = exploreDirArr(mainDir);
		}
		catch(Exception e) 
		{
			LOG.e("ERROR in getExternalCrossPlatformFilesDescAsArr: " , e.toString());
			filesDescArr = new LinkedList<String>();
		}		
		
		return filesDescArr;
	}

	/**
	 * Lists files depth-first, one string per file, in the form "path\n size unit, (date)\n".
	 * Files over 10,000 bytes are shown in KB by integer division: 20,480 bytes gives "20 KB",
	 * while 10,000 bytes stays "10000 Bytes". If listFiles returns null, the loop throws, the
	 * outer catch logs it, and that directory contributes nothing.
	 */
	private List<String> exploreDirArr(File dir)
	{
		List<String> res = new LinkedList<String>();
		
		try{
			File[] objects = dir.listFiles();
			LOG.i("exploreDir: exploring ",dir.getPath(), ", objects=" , (objects == null? "null" : String.valueOf(objects.length)));
			Long kb;
			String msr;
			WeFiTimeType time = WeFiTimeType.DAY_MONTH_Y_TIME_MS;	
			for (File f : objects)
			{
				kb = 0L;
				msr = "";
				try
				{
					if (f.isFile())
					{
						kb = f.length();
						msr = "Bytes";
						if (f.length() > 10*1000)
						{
							kb = f.length() / 1024;
							msr = "KB";
						}
						// Every occurrence of the home-dir string is removed; paths outside the
						// home dir keep their full form.
						String relPath = f.getPath().replace(getHomeDir(), "");
						String date = time.localTimeFromUtcMillis(f.lastModified());
						res.add(String.format("%s\n %s %s, (%s)\n", relPath, kb.toString(), msr, date));
					}
					else if (f.isDirectory())
					{
						res.addAll(exploreDirArr(f));
					}
				}
				catch(Exception e)
				{
					LOG.e("ERROR in exploreDir: " , e.toString());
				}
			}
		}
		catch(Exception e) 
		{
			LOG.e("ERROR in exploreDir: " , e.toString());
		}
		
		return res;
	}
	/**
	 * @return external android storage if the setting asks for it, internal cross-platform storage otherwise
	 */
	public String getCurrentCrossPlatformStorageLocation()
	{
		String cpPath;
		boolean useExternal = settingChanger().getCpUseExternalStorage();
				
		if (useExternal)
		{
			cpPath = WeFiUtil.getExternalCrossPlatformStorageLocation();
			File newFile = new File(cpPath);
			if (!newFile.exists())
			{
				// A failed mkdirs is only logged, and the path is still returned.
				if (!newFile.mkdirs())
				{
					LOG.e("Directory "+cpPath+" couldn't be created");
				}
			}
		}
		else
		{
			cpPath = WeFiUtil.getInternalCrossPlatformStorageLocation(App());
		}
		return cpPath;
	}
	
	public String locationProviders()
	{
		// Returns the secure setting that lists the allowed location providers.
		return Global.getSecureSetting(App(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	}
	
	@Override
	public IErrorReportsConfig getErrorReportsConfig()
	{
		// A new config object is built on every call.
		return new EngineErrorReportsConfig();
	}
	
	/**
	 * overriding the default ServiceCmds
	 */
	public void setServiceCmds(ServiceCmds serviceCmd)
	{
		m_cmds = serviceCmd;
	}
	
	@Override
	protected String getAppTag()
	{
		return "WeFiSrv";
	}
	
	/**
	 * The host app always comes first, followed by each stored package that is still installed.
	 * Uninstalled packages are removed through the iterator so the loop can continue, and the file
	 * is rewritten after each removal.
	 */
	public ArrayList<WeANDSFCallingAppInfo> getReportedSdkPackages()
	{
		ArrayList<WeANDSFCallingAppInfo> packList = new ArrayList<WeANDSFCallingAppInfo>();
		if (m_activeApp != null){
			packList.add(m_activeApp);
			Iterator<WeANDSFCallingAppInfo> iter = m_reportedSdkPackages.iterator();
			while (iter.hasNext()){
				WeANDSFCallingAppInfo pack = iter.next();
				boolean isInstalled = WeFiPackageInfoUtil.isPackageInstalled(App(), pack.packageName());
				if (isInstalled){
					packList.add(pack);
				}else{
					LOG.d("getReportedSdkPackages - remove uninstall package:",pack.packageName());
					iter.remove();
					UpdateReportedSdkFile();
				}
			}
		}else{
			LOG.e("getReportedSdkPackages - activeApp is null");
		}
		return packList;
	}
	
	public void addPackage(WeANDSFCallingAppInfo hostedApp)
	{
		
		if (!hostedApp.packageName().equals(App().getPackageName())){// Don't add WeFi to it's own report. It is sent by the ActiveApp
			// HashSet.add returns false for an equal element, so the file is rewritten only when
			// the set grows.
			boolean isNewPackage = m_reportedSdkPackages.add(hostedApp);
			if (isNewPackage){
				UpdateReportedSdkFile();
			}
		}
	}
	
	/**
	 * Reads any existing file first and deletes it if that read fails. An empty set then deletes
	 * the file; otherwise the file is overwritten. The read content is replaced by the JSON of the
	 * whole set, so what is written is always the serialised set. Errors are logged, and the
	 * streams are closed in finally.
	 */
	private void UpdateReportedSdkFile(){
		FileOutputStream fileOut = null;
		OutputStreamWriter writer = null;
		StringBuilder fileContent = new StringBuilder();
		try
		{
			File file = new File(SingleWeFiApp.getInstance().getHomeDir() +"/" +REPORTED_SDK_PACKAGES_FILE_NAME);
			
			if (file.exists())
			{
				FileInputStream fis = null;
				try{
					fis = new FileInputStream(file);
					DataInputStream isr = new DataInputStream(fis);
					BufferedReader buf = new BufferedReader(new InputStreamReader(isr));
					String strL;
					while ((strL = buf.readLine()) != null)
					{
						fileContent.append(strL);
					}		
					
				buf.close();
				isr.close();
				fis.close();
				}catch(Exception ex){
					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch (IOException e)
						{
						}
					}
					file.delete();
					file = new File(SingleWeFiApp.getInstance().getHomeDir() +"/" +REPORTED_SDK_PACKAGES_FILE_NAME);
				}
			}
			// An empty set is represented by having no file at all, which initReportedSdkPackages
			// treats as nothing to load.
			if (m_reportedSdkPackages.isEmpty())
			{
				if (file.exists())
				{
					LOG.d("m_reportedSdkPackages is empty and file exists - delete file");
					file.delete();
				}
			}
			else
			{
				// FileOutputStream truncates the file before the new JSON is written.
				fileOut = new FileOutputStream(file);
				writer = new OutputStreamWriter(fileOut);

				String txt = GsonConvert.writeToJson(m_reportedSdkPackages);
				if (fileContent.length() > 0)
					fileContent.replace(0, fileContent.length(), txt);
				else
					fileContent.append(txt);

				LOG.d("UpdateReportedSdkFile - txt:", fileContent.toString());
				writer.write(fileContent.toString());
				writer.flush();
				writer.close();
				fileOut.close();
			}
		}
		catch (FileNotFoundException ex)
		{
			LOG.e("UpdateReportedSdkFile - FileNotFoundException:", Log.getStackTraceString(ex));
		}
		catch (IOException ex)
		{
			LOG.e("UpdateReportedSdkFile - IOException:", Log.getStackTraceString(ex));
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
			}

			if (fileOut != null)
			{
				try
				{
					fileOut.close();
				}
				catch (IOException e)
				{
				}
			}
		}	
	}
	
	/**
	 * Loads the persisted set when the file exists and is non-empty. Otherwise the field keeps its
	 * initial empty set.
	 */
	private void initReportedSdkPackages(){
		File file = new File(WeFiUtil.getHomeDir(App()) + "/" +REPORTED_SDK_PACKAGES_FILE_NAME);
		if (!file.exists()){
			LOG.d("initReportedSdkPackages - ReportedSdkPackages file does not exist");;
		}else{
			FileInputStream fileStream = null;
			String convertedObjStr;
			Type setType;
			DataInputStream dataStream = null;
			StringBuilder fileContent = new StringBuilder();
			BufferedReader reader = null;
			try{
				fileStream = new FileInputStream(file);
				dataStream = new DataInputStream(fileStream);
				reader = new BufferedReader(new InputStreamReader(dataStream));
				String strL;
				while ((strL = reader.readLine()) != null)
				{
					fileContent.append(strL);
				}								
				convertedObjStr = fileContent.toString();
				if (convertedObjStr.length() > 0){
					// The anonymous TypeToken subclass keeps the generic type
					// HashSet<WeANDSFCallingAppInfo> for Gson, which a plain class literal cannot
					// carry.
					setType = new TypeToken<HashSet<WeANDSFCallingAppInfo>>(){}.getType();
					m_reportedSdkPackages = (HashSet<WeANDSFCallingAppInfo>) GsonConvert.readTypeFromJson(convertedObjStr, setType);
					LOG.d("initReportedSdkPackages - reportedSdkPackages:", convertedObjStr,", size=",m_reportedSdkPackages.size());
				}
				}catch (FileNotFoundException ex)
				{
					LOG.e("initReportedSdkPackages - FileNotFoundException",ex);
				}
				catch (IOException e)
				{
					LOG.e("initReportedSdkPackages - IOException",e);
				}
				finally{
					// The reader, data stream and file stream are closed from the outermost
					// wrapper inwards, each closed separately so one failure does not skip the
					// others.
					if (reader != null ){
						try
						{
							reader.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					if (dataStream != null ){
						try
						{
							dataStream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					if (fileStream != null){
						try
						{
							fileStream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}			
			}
	}
}
