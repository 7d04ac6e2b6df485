/*
 * Keeps realm credentials in memory keyed by realm id and mirrors them to an encrypted file in the
 * directory given by CoreFactory.GetWeFiRootDir; the wrong-credentials mark lives in the realm
 * configuration. Create loads the file once. SetCredentials edits the map, rewrites the whole file
 * through Sync and clears the configuration mark; SetWrongCreds changes only the in-memory flag
 * and the configuration. Sync keeps a backup copy and an in-progress marker file, so Load can
 * detect an interrupted write and fall back to the backup. The flag is not written to the file;
 * Load restores it from the configuration list.
 */
package com.bratenor.core.opn;

import com.bratenor.core.CoreFactory;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.file.WfTextFileWriter;
import com.bratenor.file.WriteFileItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Management of the creds of the realms
 */
public class WfOpnRealmCredsMgr implements WfUnknownItf
{

    private static final String module = "OPN";

    private static final String FILE_NAME = "realms.bin";

    private HashMap<WfStringAdapter, WfOpnRealmCreds> mAllCreds;
    private WfOpnRealmConfigItf mOpnRealmConfig;

    /**
     * True while Sync is writing; set by LockWriting and cleared in CloseAndUnlockWriting.
     */
    private boolean mWriting;

    public static WfOpnRealmCredsMgr Create()
    {
    	WfOpnRealmCredsMgr self = new WfOpnRealmCredsMgr();
    	// Construct runs after the constructor, so the configuration instance is already set when
    	// Load reads the wrong-credentials list.
    	self.Construct();
    	return self;
    }
    //
    //Life cycle management
    //

    private WfOpnRealmCredsMgr()
    {
    	mOpnRealmConfig = WfOpnRealmConfig.GetInstance();
    }
    private void Construct()
    {
        mAllCreds = new HashMap<WfStringAdapter, WfOpnRealmCreds>();
        Load();
    }

    //
    //Public Notifications
    //

    public void SetCredentials(String realmId, String username, String password)
    {
    	boolean 
    		credsExistedBefore = false;

    	// A copy, used only to tell a change from a creation in the debug log.
    	WfOpnRealmCredsItf
    		oldCreds = GetCreds(realmId);

    	WfStringAdapter
    		adapter = WfStringAdapter.Create(realmId);

        if(oldCreds != null)
        {
            credsExistedBefore = true;
        }

        // Stores the pair when both username and password are given. Otherwise existing
        // credentials are removed.
        if ( !NullOrEmpty(username) && !NullOrEmpty(password) )
        {
        	// E.g. username user for realm corp is stored as user@corp, while user@corp or
        	// dom/user is kept as given.
        	StringBuilder fullUsername = new StringBuilder(username);
        	// no '@' or '/' in the user name: qualify it with the realm
        	if( username.indexOf('@') < 0 && username.indexOf('/') < 0 )
        	{
        		fullUsername.append('@').append( realmId );
        	}
        	// Auto-login is allowed, and the wrong flag starts false for freshly entered
        	// credentials.
        	WfOpnRealmCreds creds = WfOpnRealmCreds.Create(fullUsername.toString(), password, true);
            mAllCreds.put(adapter, creds);

		    if(WfLog.mLevel >= 4)
			    WfLog.Debug( module,"creds for realm " + realmId + (credsExistedBefore ? "changed" : "created"));
        }
        else
        {
        	// new username or password empty
        	mAllCreds.remove(adapter);

		    if(WfLog.mLevel >= 4)
			    WfLog.Debug( module,"Removed creds for realm " + realmId);
        }

        Sync();

    	try
    	{
        	// Runs after both storing and removing, so new or removed credentials start without a
        	// wrong mark; a failure is only logged.
        	mOpnRealmConfig.SetWrongCredentials( realmId, false);
    	}
    	catch(WfException e)
    	{
            if(WfLog.mLevel >= 1)
                WfLog.Err( module,"SetCredentials: cfg.SetWrongCredentials(" + realmId + ",false) failed");
    	}
    }

    /**
     * Returns a copy, so changes to the returned object do not reach the stored entry; null when
     * the realm has no credentials.
     */
    public WfOpnRealmCredsItf GetCreds(String realmId)
    {
        WfStringAdapter adapter = WfStringAdapter.Create(realmId);

        WfOpnRealmCreds creds = mAllCreds.get(adapter);

		WfOpnRealmCredsItf
			result;

		if (creds == null)
		{
			result = null;
		}
		else
		{
			WfOpnRealmCredsItf 
				copy = creds;
			
			result = copy.Clone();
		}

		return result;
    }

    /**
     * Does nothing for a realm without stored credentials. The file is not rewritten, since it
     * does not hold the flag.
     */
    public void SetWrongCreds(String realmId, boolean wrong)
    {
        WfStringAdapter adapter = WfStringAdapter.Create(realmId);

        WfOpnRealmCreds creds = mAllCreds.get(adapter);
        if(creds != null)
        {
            creds.SetWrongCredentials(wrong);

            try
            {
                mOpnRealmConfig.SetWrongCredentials(realmId, wrong);
            }
            catch (WfException e)
            {
	            if(WfLog.mLevel >= 1)
	                WfLog.Err( module,"SetWrongCreds: cfg.SetWrongCredentials("+realmId+","+wrong+") failed");
            }
        }
    }

    private static boolean NullOrEmpty(String s)
    {
        return (s == null || s.length() == 0);
    }
    private void Sync()
    {
        LockWriting();
        FileFactoryItf factory = FileGlobals.GetFactory();
        FileMgrItf fileMgr = factory.CreateFileMgr();
        WriteFileItf
        	wif;
        WfTextFileWriter writer = null;

        try
        {
	        fileMgr.Open();

	        // Before overwriting, the current file is copied to the .bak name and the .ind marker
	        // is written. The marker is deleted only after the new file is complete, so a marker
	        // left behind means this write was interrupted.
	        if (fileMgr.FileExists(FileName()))
	        {
	            fileMgr.CopyFile(FileName(), BackupFileName());
	            wif = fileMgr.AllocateWriteFile();
	            wif.Replace(ProgressIndicator());
	            wif.Close();
	
	        }
	
	        writer = WfTextFileWriter.CreateEncrypted(fileMgr);
	        writer.Replace(FileName());
	        DumpToFile(writer);
	
	        fileMgr.DeleteFile(ProgressIndicator());
        }
        catch(Throwable t)
        {
            // An error after the marker is written leaves the marker in place, so the next Load
            // restores the backup.
            if (WfLog.mLevel >= 1)
            {
                WfLog.Err( module,"Failed to sync realm creds: " + t.toString());
            }
        }
        finally
        {
            CloseAndUnlockWriting(fileMgr, writer);
        }
    }

    private void Load()
    {
        WfTextFileReader 
        	reader = null;
        FileFactoryItf
        	factory = FileGlobals.GetFactory();
        FileMgrItf 
        	fileMgr = factory.CreateFileMgr();

        try
        {
        	fileMgr.Open();
	
	        // A leftover marker means the last Sync did not finish: the half-written file is
	        // deleted and the backup, if any, is copied back before reading.
	        if (fileMgr.FileExists(ProgressIndicator()))
	        {
	    		fileMgr.DeleteFile(ProgressIndicator());
	    		RestoreFromBackup(fileMgr);
	        }
	        if (fileMgr.FileExists(FileName()))
	        {
	            reader = WfTextFileReader.CreateEncrypted(fileMgr);
	
	            reader.Open(FileName());
	            ReadFromFile(reader);
            }
        }
        catch(Throwable t)
        {
            if (WfLog.mLevel >= 1)
            {
                WfLog.Err( module,"Failed to load realm creds: " + t.toString());
            }
            // Any read or parse failure, including a non-numeric count line, leaves the map empty
            // rather than partly filled.
            mAllCreds.clear();
        }
        finally
        {
        	Close(fileMgr, reader);
        }
    }

    private void DumpToFile(WfTextFileWriter writer) throws IOException
    {
        // save size (number of entries)
        writer.WriteLine("" + mAllCreds.size());
		WfHashMapIterator<WfStringAdapter, WfOpnRealmCreds>
			iter = CreateIterator();

        while (iter.hasNext())
        {
            Map.Entry<WfStringAdapter, WfOpnRealmCreds> 
            	entry = iter.next();
            WfStringAdapter 
            	adapter = entry.getKey();
            String 
            	realmId = adapter.GetValue();
            WfOpnRealmCreds 
            	creds = entry.getValue();
            writer.WriteLine(realmId);
            writer.WriteLine(creds.Username());
            writer.WriteLine(creds.Password());
        }
    }

    private void ReadFromFile(WfTextFileReader reader) throws IOException
    {
        String line = reader.ReadLine();
        // An empty file throws here, and Load then clears the map.
        if (line == null) throw new IOException("Realm file does not contain header");

		HashMap<WfStringAdapter, WfUnknownItf> wrongCredentialsList = mOpnRealmConfig.GetWrongCredentialsRealmsList();
		// Reads exactly the counted triples; a triple cut short yields a null password and fails
		// the whole load.
		for (int n = Integer.parseInt(line); n-- > 0;)
        {
            String realmId = reader.ReadLine();
            String username = reader.ReadLine();
            String password = reader.ReadLine();
            if (password == null)
            {
                throw new IOException("Realm file is corrupted");
            }
            boolean familiar = true;

            // Loaded credentials always allow auto-login.
            WfOpnRealmCreds creds = WfOpnRealmCreds.Create(username, password, familiar);

            WfStringAdapter adapter = WfStringAdapter.Create(realmId);
            if( wrongCredentialsList != null)
            {
                if (wrongCredentialsList.containsKey(adapter))
                {
                    creds.SetWrongCredentials(true);
                }
            }
            mAllCreds.put(adapter, creds);
        }
    }

    private void RestoreFromBackup(FileMgrItf fileMgr) throws IOException
    {
		fileMgr.DeleteFile(FileName());

        // Without a backup the main file stays deleted, so Load then finds no file and starts
        // empty.
        if (fileMgr.FileExists(BackupFileName()))
        {
			fileMgr.CopyFile(BackupFileName(), FileName());
        }
    }

	private WfHashMapIterator<WfStringAdapter, WfOpnRealmCreds> CreateIterator()
	{
		WfHashMapIterator<WfStringAdapter, WfOpnRealmCreds> 
			iter = new WfHashMapIterator<WfStringAdapter, WfOpnRealmCreds>(mAllCreds);
		return iter;
	}

    //
    //Private members
    //

    private static String FileName()
    {
        return CoreFactory.GetWeFiRootDir() + FILE_NAME;
    }

    private static String BackupFileName()
    {
        return CoreFactory.GetWeFiRootDir() + FILE_NAME + ".bak";
    }

    private static String ProgressIndicator()
    {
        return CoreFactory.GetWeFiRootDir() + FILE_NAME + ".ind";
    }

    /**
     * A call while mWriting is already set logs a warning, leaves the flag as it is and returns
     * false.
     */
    private boolean LockWriting()
    {
        boolean result = true;

        if (mWriting)
        {
            if (WfLog.mLevel >= 2)
                WfLog.Warn(module,"Got sync request while synching. Some data may not be synched.");
            result = false;
        }
        else
        {
            mWriting = true;
        }

        return result;
    }
    private void CloseAndUnlockWriting(FileMgrItf fileMgr, WfTextFileWriter writer)
    {
    	if(writer != null)
    	{
			try
			{
				writer.Close();
			}
			catch (IOException e)
			{
				// ignored
			}
    	}

		Close(fileMgr);

		// The flag is cleared last, after the writer and the file manager are closed.
		synchronized (this)
		{
			mWriting = false;
		}
    }

	private static void Close(FileMgrItf fileMgr, WfTextFileReader reader)
	{
		if(reader != null)
		{
	        try
	        {
	            reader.Close();
	        }
	        catch (IOException e)
	        {
	        	// ignored
	        }
		}

    	Close(fileMgr);
	}
    private static void Close(FileMgrItf fileMgr)
    {
        if (fileMgr != null)
        {
            fileMgr.Close();
        }
    }

}
