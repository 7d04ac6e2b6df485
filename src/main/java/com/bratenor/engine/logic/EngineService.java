/*
 * Runs the engine as an Android service. onCreate sets up the process-wide singletons and, when
 * configured, wipes data left by a previous environment. The first start command then constructs
 * the Engine and submits m_startTask, which picks an init mode, copies bundled asset files on the
 * first run after install or upgrade, and calls Engine.init on the ENGINE_CORE pool. onBind gives
 * out an SdkService binder only for the IWeANDSFRemoteService action. onDestroy proceeds once,
 * stops the monitor service and measurements, and ends by killing the process unless a EULA
 * approval is pending.
 */
package com.bratenor.engine.logic;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.Engine;
import com.bratenor.engine.monitor.WefiInternalMonitorService;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.IWeANDSFRemoteService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EngineService extends Service
{

    /**
     * Local binder that lets in-process clients reach the running service instance directly.
     */
    public class MonNetBinder extends Binder
    {
        
        public EngineService getService()
        {
            return EngineService.this;
        }
    }
    
    public static final String LOG_TAG = "WeFiSrv";
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.EngineSrv);

    /**
     * Checked and set in onDestroy under the app sync object, so a repeated onDestroy returns
     * early; onCreate resets it for a new lifecycle.
     */
    private boolean m_isOnDestroyCalled = false;

    /**
     * Created lazily by createSdkBinderIfNull and handed out again on every later bind with the
     * matching action.
     */
    private SdkService mSdkBinder;

    /**
     * Asset subfolder whose files copyAssetsFiles lists, and also the prefix used to open each
     * asset.
     */
    protected static final String ASSESTS_FILES_PATH = "WeANDSF";


    /**
     * Non-null once a start command has created the engine; later start commands see it and skip
     * the start path.
     */
    private Engine m_engine;


	/**
	 * Init mode precedence: a first run after install or upgrade wins over the crash indicator and
	 * also triggers the asset copy. Otherwise a set crash indicator gives INM_AUTO_RESTART, and
	 * anything else gives INM_REGULAR.
	 */
	private WeFiRunnable m_startTask =
    new WeFiRunnable(PoolExecutor.ENGINE_CORE, "EngineService.m_startTask")
    {

        @Override
        public void onRun() throws Exception
        {
            try
            {
                // onDestroy locks the same object when it checks and sets its destroy flag.
                synchronized (SingleWeFiApp.getInstance().syncObj())
                {
                    TInitMode iMode = TInitMode.INM_REGULAR;
                    if (UpgradeManager.getInstance().isFirstRunAfterInstallOrUpgrade())
                    {
                        iMode = TInitMode.INM_FIRST_RUN_AFTER_INSTALL;
                        copyAssetsFiles();
                    }
                    else if (EnginePrefs.getInstance().getCrashIndicator() == true)
                    {
                        iMode = TInitMode.INM_AUTO_RESTART;
                    }
                    m_engine.init(iMode);
                    
                }
                LOG.i("EngineService.onCreate finished successfully");
                
            }
            catch (Throwable e)
            {
                // A failure in the mode checks or in Engine.init is filed as a fatal crash report
                // instead of escaping the pool task.
                ErrorReportsMngr.fatalCrashReport(e, "Failed to start wefi service");
            }
        }
        
        // Failures while listing assets are only logged, so Engine.init still runs afterwards.
        private void copyAssetsFiles()
        {
            AssetManager assetManager;

            try
            {
                assetManager = getAssets();

                String[] files = assetManager.list(ASSESTS_FILES_PATH);
                // A missing folder and an empty one both take the logging branch.
                if(files != null && files.length > 0)
                {
                    for (String filename : files)
                    {
                       copyFile(assetManager, filename);
                    }
                }
                else
                {
                    LOG.i("Assets: folder doesn't exist or no files under: ", ASSESTS_FILES_PATH);
                }

            }
            catch (Throwable t)
            {
                LOG.e(Log.getStackTraceString(t));
            }
        }

        // Copies one asset into the pids directory only when no file of that name exists there, so
        // existing files are kept across upgrades. If the copy fails, the finally block deletes
        // the partial target, and a later first run tries that file again.
        private void copyFile(AssetManager assetManager, String filename)
        {
            try
            {                
                File targetFile = getTargetFile(filename);
                if(targetFile.exists() == false)
                {
                  InputStream fIn = null;
                  OutputStream fOut = null;
                  boolean deleteTargetFile = false;
                  LOG.d("EngineService.copyAssetsFile: start copy ", filename);
                  try
                  {    
                      fIn = assetManager.open(ASSESTS_FILES_PATH + "/" + filename);
                      fOut = new FileOutputStream(targetFile);

                      // 5 * 1000 gives a 5000-byte buffer.
                      copyStreams(fIn, fOut, 5 * 1000);

                      FlowLogger.i("Assets: ", filename, " copied successfully");
                  }
                  catch (Throwable t)
                  {
                      ErrorReportsMngr.errorReport(t, "Can't copy Assets file: " + filename);
                      deleteTargetFile = true;
                  }
                  finally
                  {
                      try
                      {
                          if (fIn != null)
                        	  fIn.close();
                          
                          if (fOut != null)
                        	  fOut.close();
                          
                          // Reached only when both closes succeed, because an IOException from
                          // close jumps straight to the catch below.
                          if (deleteTargetFile)
                          {
                              File fileToDelete = getTargetFile(filename);
                              if (fileToDelete.exists())
                              {
                                  fileToDelete.delete();
                              }
                          }
                      }
                      catch (IOException e1)
                      {
                          LOG.e(e1.toString());
                      }
                  }
                }
                else
                {
                  LOG.d("EngineService.copyAssetsFile: Target file ", filename, " allready exist");
                }
            }
            catch (Throwable t)
            {
                LOG.e("Could not copy file: ", filename, " Error:",t);
            }
        }

        private File getTargetFile(String filename)
        {
          File dir = getDir(); 
          File ans = new File(dir, filename);
          return ans;
        }

        // The directory is the current cross-platform storage location plus "/pids". mkdir creates
        // only that last level, and its result is not checked, so an already existing directory
        // passes through unchanged.
        private File getDir()
        {
            String dirName = SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation();
            dirName += "/pids";
            
            File dir = new File(dirName);
            dir.mkdir();
            return dir;
        }


        // Loops until read returns -1 at end of stream and writes only the count actually read
        // each time, so a short final chunk is copied exactly.
        private void copyStreams(InputStream in, OutputStream out, int buffersize) throws IOException
        {
            
            byte[] bytes = new byte[buffersize];
            
            int read = in.read(bytes);
            while (read > -1)
            {
                out.write(bytes, 0, read);
                read = in.read(bytes);
            }
        }
    };

    /**
     * Runs before onStartCommand. The environment check comes first, so any wipe happens before
     * SingleWeFiApp.init and before EnginePrefs is used here. The quit flag is then cleared so the
     * new lifecycle does not look like a quit in progress.
     */
    @Override
    public void onCreate()
    {
    	try
    	{
    		super.onCreate();
    		changeEnvironmentIfRequired();
            m_isOnDestroyCalled = false;
            
        	SingleWeFiApp.init(getApplicationContext() , new SingleServiceContext());
        	EnginePrefs.getInstance().setQuitInProgress(false);
        	
    		FlowLogger.i("EngineService.onCreate, versions: WeFi",WeFiVersionManager.weFiVer(), ", Cross:",CoreFactory.GetVersion());    		
    		
    		Engine.createUpTimes();
    	}
    	catch(Throwable e)
        {
    	    ErrorReportsMngr.fatalCrashReport(e, "Failed to start wefi service");
    	}
    }
    
	/**
	 * Erases the home directory, and the external cross-platform directory when it exists, only
	 * under three conditions: the override flag is on, at least one of three known data files
	 * exists, and the marker file named by getCurrentEnvChangedFileName is absent. The marker is
	 * created before anything is erased.
	 */
	private void changeEnvironmentIfRequired() 
	{
		try
        {
		    if (WeFiOverridePrefsDefaults.getInstance().engine_getChangeEnvInUpdate())
            {
                String mainDirName = WeFiUtil.getHomeDir(getApplicationContext());
                
                LOG.d("changeEnvironmentIfRequired: engine_getChangeEnvInUpdate=true");
    		    File uptimesFile = new File(mainDirName, "uptimes.txt");			
    		    File profilesFile = new File(mainDirName, "profilesCache.txt");			
    			File reportsFile = new File(mainDirName, "ReportedSdkPackages.txt");		
    			// These three files serve as evidence of earlier data; a home directory with none
    			// of them skips the wipe.
    			if(uptimesFile.exists() || profilesFile.exists() || reportsFile.exists())
    			{
    			  String fileName = WeFiUtil.getCurrentEnvChangedFileName();
            	  
    			  File file = new File(mainDirName, fileName);
    			  if(!file.exists())
    			  {
    				  LOG.d("changeEnvironmentIfRequired: ",fileName, " not exist");
    				  file.createNewFile();
    				  
    				  File mainDir = new File(mainDirName);
    				  WeFiUtil.eraseAllFiles(mainDir);
    				  LOG.i("chngEnv: Erase Done!");
    				  
    				  File cpExternalDir = new File(WeFiUtil.getExternalCrossPlatformStorageLocation());
                      if (cpExternalDir.exists())
                      {
                          LOG.d("changeEnvironmentIfRequired: cpExternalDir exists");
                          WeFiUtil.eraseAllFiles(cpExternalDir);
                      }
    			  }
    			}
            }
        }
        catch (Throwable t)
        {
          ErrorReportsMngr.errorReport(t, "Couldn't change environments!!!");
        }
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		// The EULA extra is handled on every start command, even when the engine is already
		// running.
		if(intent != null)
		{
		    boolean eulaExtra = intent.getBooleanExtra("eulaAccepted", false);
  			FlowLogger.i("EngineService.onStartCommand - eulaExtra:", eulaExtra);
  			if (eulaExtra == true)
    		{
  				UpgradeManager.getInstance().acceptEula();
    		}
		}
        // A repeated start command returns here, so the engine and start task are created at most
        // once per service instance.
        if (m_engine != null)
        {
            return super.onStartCommand(intent, flags, startId);
        }

        try
        {
            AnalyticsManager.getInstance().trackEventServiceStart();
                        
            // When running is not allowed the service stops itself and m_engine stays null, so a
            // later start command goes through this check again.
            if (!SingleServiceContext.getInstance().checkWeFiRunAllowed())
            {
                LOG.d("EngineService.onStartCommand - stop service");
                Intent i = new Intent(this, EngineService.class);
                stopService(i);
            }
            else
            {
                synchronized (SingleServiceContext.getInstance().syncObj())
                {
                    // Submission and construction both happen under this lock, and the task's init
                    // call works on the Engine assigned on the next line.
                    m_startTask.submitOnThreadPool();
                    
                    m_engine = new Engine(SingleWeFiApp.getInstance().App(), this);
                }

                // If currently in diag mode, start monitor service.
                if (SingleServiceContext.settingChanger().getDiagnosticMode())
                {
                    Intent intentMon = new Intent(getApplicationContext(), WefiInternalMonitorService.class);
                    startService(intentMon);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReportsMngr.fatalCrashReport(e, "Failed to start wefi service");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void createSdkBinderIfNull()
    {
      synchronized (SingleServiceContext.getInstance().syncObj())
      {
          if(mSdkBinder == null)
          {
              mSdkBinder = new SdkService();
          }
      }
    }
    
    /**
     * Returns null, meaning no binding, for any action other than the IWeANDSFRemoteService class
     * name, and also when anything throws.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        IBinder res = null;

        try
        {
            LOG.i("onBind called for action: " , intent.getAction());

            if (IWeANDSFRemoteService.class.getName().equals(intent.getAction()))
            {
                createSdkBinderIfNull();

                res = mSdkBinder;
            }
        }
        catch (Exception e)
        {
          ErrorReportsMngr.errorReport(e);
        }
        return res;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
      LOG.i("onUnbind called for action: " , intent.getAction());
      super.onUnbind(intent);
      // Returning true asks Android to call onRebind, not onBind, when clients bind again later.
      return true; 
    }

    

	/**
	 * Only the first call gets past the flag check. Clearing the crash indicator marks an orderly
	 * shutdown, so the next start is not treated as an auto restart. quitWeFi is skipped when a
	 * quit is already in progress. The finally block leaves the foreground state, clears the quit
	 * flag and calls super.onDestroy, then erases the cache and kills the process.
	 */
	@Override
	public void onDestroy()
	{
		synchronized (SingleWeFiApp.getInstance().syncObj())
        {
            if (m_isOnDestroyCalled == true)
            {
                FlowLogger.i("On Destroy was called - return");
                return;
            }
            
            m_isOnDestroyCalled = true;
        }
        FlowLogger.i("=========== Starting service shutdown ===========");
		try
		{
			// clear the crash indicator
			EnginePrefs.getInstance().setCrashIndicator(false);

            // Stop the diagnostic monitor - if was started.
			Intent i = new Intent(this, WefiInternalMonitorService.class);
			stopService(i);

			if( m_engine != null )
			{
				m_engine.stopMeasurements();
				if( !EnginePrefs.getInstance().getQuitInProgress() )
				{
					Log.i(LOG_TAG, "EngineService onDestroy - call to engine onWeFiQuit");
					m_engine.quitWeFi();
				} 
			}
		}
		catch( Exception e )
		{
			Log.e(LOG_TAG, "failed to run onWeFiQuit: " + e.getMessage());
		}
		finally
		{
		   stopForeground(true);

           EnginePrefs.getInstance().setQuitInProgress(false);
            
           super.onDestroy();
		   
           try
           {
               // While a EULA approval is pending, the cache is not erased and the process is left
               // alive.
               if(UpgradeManager.getInstance().awaitingEula() == false)
               {
                   SingleServiceContext.getInstance().eraseCache();

                   LOG.i("EngineService onDestroy finished - killing process");
                   android.os.Process.killProcess(android.os.Process.myPid());
               }
           }
           catch( Exception e )
           {
               Log.e(LOG_TAG, "failed to kill process: " + e.getMessage());
           }
		}        
	}

	/**
	 * Passes notification id 1 to startForeground; stopForegroundService and onDestroy both remove
	 * it with stopForeground(true).
	 */
	public void startForegroundService( Notification notify )
	{
		LOG.d("EngineService - called to startForegroundService");
		startForeground( 1, notify );
	}

	public void stopForegroundService()
	{
		LOG.d("EngineService - called to stopForegroundService");
		stopForeground( true );
	}
}
