/*
 * Each key holds its values and its subkeys in insertion order, and every key of a branch reaches
 * the shared state through mRoot. That shared state is the map from full path to key, the dirty
 * flag, the notify interface, the file name and the encryption type. Create registers the root in
 * that map and then Load hands the map to WfConfigFileParser, which rebuilds the tree with
 * notifications switched off. Reads and changes all run under the lock from WfConfigCritical. Any
 * value set, value removed, sub created or array change marks the root dirty, and any later Close
 * rewrites the whole file from the root down.
 */
package com.bratenor.conf;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TEncType;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.file.WfTextFileWriter;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A branch of the config kept in one file of the root dir. The object made by Create is the
 * branch's root key; the keys under it are objects of this class too. The file is read once, with
 * WfConfigFileParser, and written back whole when a key is closed after a change. Every value
 * change is told to the notify interface. An array is a key whose subs are named 0, 1, 2...
 */
class WfFileConfigSupplier implements WfConfigKeyItf
{
	/**
	 * Tag put on the log lines written when the file cannot be parsed or saved.
	 */
	private static final String module = "WfConfig";

	/**
	 * fileName is appended to rootDir as is, so rootDir must end with its separator. path becomes
	 * the root's full path, and the root's own name is empty. A file that cannot be parsed does
	 * not fail here; only errors from opening the file manager or the reader come out of Load.
	 */
	public static WfFileConfigSupplier Create(WfConfigItf config, WfConfigNotifyItf notify, String rootDir,
			String fileName, String path, TEncType encType) throws IOException, WfException
	{
		// A null root makes the constructor set mRoot to the new object itself, which marks it as
		// the branch root.
		WfFileConfigSupplier self = new WfFileConfigSupplier(null, "", path);
		self.mNotify = notify;
		self.mFileName = rootDir + fileName;
		self.mEncType = encType;
		self.mNodes = new HashMap<WfStringAdapter, WfConfigKeyItf>();
		// The root goes into the path map before Load, since Load passes that same map to the
		// parser.
		self.mNodes.put(WfStringAdapter.Create(path), self);
		self.Load();
		return self;
	}

	// ------------------------------------------------------------------ WfConfigKeyItf
	@Override
	public void Open() throws WfException
	{
		// The open count belongs to this key alone; opening a sub does not count as an open of the
		// root.
		synchronized (WfConfigCritical.GetLock())
		{
			mOpenCount++;
		}
	}

	/**
	 * A close after the last open does nothing. When the branch holds unsaved changes, it is
	 * written to its file.
	 */
	@Override
	public void Close()
	{
		// The save runs whatever the count, because SaveIfDirty looks only at the dirty flag.
		// Closing any key of the branch writes the root's whole file, and the writing happens
		// while the shared lock is held.
		synchronized (WfConfigCritical.GetLock())
		{
			if (mOpenCount > 0)
				mOpenCount--;
			mRoot.SaveIfDirty();
		}
	}

	@Override
	public boolean IsOpen()
	{
		synchronized (WfConfigCritical.GetLock())
		{
			return mOpenCount > 0;
		}
	}

	/**
	 * For a sub this is the parent's full path, a slash and the name, so root "/prefs" with sub
	 * "ui" gives "/prefs/ui".
	 */
	@Override
	public String GetFullPath()
	{
		return mFullPath;
	}

	/**
	 * The name is not checked, so a name with a slash, or one that was never created, just gives
	 * null.
	 */
	@Override
	public WfConfigKeyItf GetSub(String name) throws WfException
	{
		synchronized (WfConfigCritical.GetLock())
		{
			return mSubs.get(name);
		}
	}

	/**
	 * An existing sub is returned as it is, so a second create of the same name neither marks the
	 * branch dirty nor makes a new key. A new sub is put into the root's path map under its full
	 * path and is written at the next save even while it has no values.
	 */
	@Override
	public WfConfigKeyItf CreateSub(String name) throws WfException
	{
		VerifyName(name);
		synchronized (WfConfigCritical.GetLock())
		{
			WfFileConfigSupplier sub = mSubs.get(name);
			if (sub == null)
			{
				sub = new WfFileConfigSupplier(mRoot, name, mFullPath + "/" + name);
				mSubs.put(name, sub);
				mRoot.mNodes.put(WfStringAdapter.Create(sub.mFullPath), sub);
				mRoot.mDirty = true;
			}
			return sub;
		}
	}

	/**
	 * Null when there is no sub of that name. The view does not check that the sub's own subs are
	 * named by index.
	 */
	@Override
	public WfConfigArrayItf GetSubArray(String name) throws WfException
	{
		synchronized (WfConfigCritical.GetLock())
		{
			WfFileConfigSupplier sub = mSubs.get(name);
			if (sub == null)
				return null;
			return new ArrayView(sub);
		}
	}

	/**
	 * CreateSub checks the name and takes the lock itself, so no lock is taken here.
	 */
	@Override
	public WfConfigArrayItf CreateSubArray(String name) throws WfException
	{
		WfFileConfigSupplier sub = (WfFileConfigSupplier) CreateSub(name);
		return new ArrayView(sub);
	}

	/**
	 * Null when no value has that name; a value of another type is converted by its own GetString.
	 */
	@Override
	public String GetString(String name) throws WfException
	{
		WfConfigValueItf v = GetValue(name);
		return (v == null) ? null : v.GetString();
	}

	/**
	 * A null string cannot be stored, so it throws before SetValue is reached.
	 */
	@Override
	public void SetString(String name, String value) throws WfException
	{
		if (value == null)
			throw new WfException("Cannot set a null string at " + mFullPath + "/" + name);
		SetValue(name, WfConfigValue.Create(value));
	}

	/**
	 * Null when the name holds no value.
	 */
	@Override
	public Integer GetInt32(String name) throws WfException
	{
		WfConfigValueItf v = GetValue(name);
		return (v == null) ? null : v.GetInt32();
	}

	@Override
	public void SetInt32(String name, int value) throws WfException
	{
		SetValue(name, WfConfigValue.Create(value));
	}

	/**
	 * Null when the name holds no value.
	 */
	@Override
	public Long GetInt64(String name) throws WfException
	{
		WfConfigValueItf v = GetValue(name);
		return (v == null) ? null : v.GetInt64();
	}

	@Override
	public void SetInt64(String name, long value) throws WfException
	{
		SetValue(name, WfConfigValue.Create(value));
	}

	/**
	 * Removing a name that holds no value neither marks the branch dirty nor notifies anyone. The
	 * name is not checked.
	 */
	@Override
	public void RemoveValue(String name) throws WfException
	{
		synchronized (WfConfigCritical.GetLock())
		{
			WfConfigValueItf old = mValues.remove(name);
			if (old != null)
			{
				mRoot.mDirty = true;
				mRoot.Notify(mFullPath + "/" + name, old, null);
			}
		}
	}

	/**
	 * Each value is copied with Clone, and the list follows the order in which the values were
	 * first stored.
	 */
	@Override
	public ArrayList<WfConfigNameValueItf> GetValues() throws WfException
	{
		synchronized (WfConfigCritical.GetLock())
		{
			ArrayList<WfConfigNameValueItf> lst = new ArrayList<WfConfigNameValueItf>();
			for (Map.Entry<String, WfConfigValueItf> e : mValues.entrySet())
				lst.add(WfMemoryNameValue.Create(e.getKey(), e.getValue().Clone()));
			return lst;
		}
	}

	// ------------------------------------------------------------------ private
	private WfFileConfigSupplier(WfFileConfigSupplier root, String name, String fullPath)
	{
		mRoot = (root == null) ? this : root;
		mName = name;
		mFullPath = fullPath;
	}

	/**
	 * The slash separates the parts of a full path, so a name containing one would build the path
	 * of some other key.
	 */
	private static void VerifyName(String name) throws WfException
	{
		if (name == null || name.length() == 0 || name.indexOf('/') >= 0)
			throw new WfException("Illegal config key name: \"" + name + "\"");
	}

	private WfConfigValueItf GetValue(String name)
	{
		synchronized (WfConfigCritical.GetLock())
		{
			return mValues.get(name);
		}
	}

	/**
	 * A value of another type is replaced; observers then see it removed and created. Setting the
	 * value already stored changes nothing and tells nobody.
	 */
	private void SetValue(String name, WfConfigValueItf value) throws WfException
	{
		// Two values count as equal when both type and text match. For example, replacing int32 5
		// with int64 5 sends two notifications: first (path, old, null), then (path, null, new).
		VerifyName(name);
		synchronized (WfConfigCritical.GetLock())
		{
			WfConfigValueItf old = mValues.get(name);
			if (old != null && old.GetType() == value.GetType() && old.toString().equals(value.toString()))
				return;
			mValues.put(name, value);
			mRoot.mDirty = true;
			String fullPath = mFullPath + "/" + name;
			if (old != null && old.GetType() != value.GetType())
			{
				mRoot.Notify(fullPath, old, null);
				old = null;
			}
			// Observers get a clone, not the stored value.
			mRoot.Notify(fullPath, old, value.Clone());
		}
	}

	/**
	 * Nothing is reported while the file is being parsed, so loading raises no change events. A
	 * null notify interface is allowed.
	 */
	private void Notify(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		if (mLoading || mNotify == null)
			return;
		mNotify.WfConfigNotify_OnChange(fullPath, oldValue, newValue);
	}

	/**
	 * A missing file gives an empty branch. A file that cannot be parsed is logged and its branch
	 * starts empty, so the defaults are written over it.
	 */
	private void Load() throws IOException, WfException
	{
		// mLoading is set before any parsing so that notifications and saves caused by building
		// the tree are skipped. A missing file marks the branch dirty, so the first Close creates
		// the file.
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		WfTextFileReader reader = null;
		mLoading = true;
		try
		{
			fileMgr.Open();
			if (!fileMgr.FileExists(mFileName))
			{
				mDirty = true;
				return;
			}
			reader = (mEncType == TEncType.PLAIN) ? WfTextFileReader.Create(fileMgr) : WfTextFileReader.CreateEncrypted(fileMgr);
			reader.Open(mFileName);
			WfConfigFileParser parser = WfConfigFileParser.Create(reader, mFullPath, mNodes);
			try
			{
				// RuntimeException is caught as well, so content of any kind that the parser
				// cannot take ends as an empty branch instead of failing Create.
				parser.Parse();
			}
			catch (RuntimeException | WfException e)
			{
				if (WfLog.mLevel >= 1)
					WfLog.Err(module, new StringBuilder("Bad config file ").append(mFileName).append(": ").append(e.toString()));
				Clear();
				return;
			}
			// This clears whatever dirty marks the parser's own creates and sets made, because the
			// tree now matches the file.
			mDirty = false;
		}
		finally
		{
			// The reader is closed before the file manager that it was made from.
			mLoading = false;
			if (reader != null)
				reader.Close();
			fileMgr.Close();
		}
	}

	/**
	 * The map keeps only the root after this. Setting the dirty flag makes the next save overwrite
	 * the bad file with what is set from now on.
	 */
	private void Clear()
	{
		mValues.clear();
		mSubs.clear();
		mNodes.clear();
		mNodes.put(WfStringAdapter.Create(mFullPath), this);
		mDirty = true;
	}

	/**
	 * A failure is logged, not thrown, and leaves the dirty flag set, so the next Close of any key
	 * of the branch tries again.
	 */
	private void SaveIfDirty()
	{
		if (!mDirty || mLoading)
			return;
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		WfTextFileWriter writer = null;
		try
		{
			fileMgr.Open();
			fileMgr.MkParentDir(mFileName);
			writer = (mEncType == TEncType.PLAIN) ? WfTextFileWriter.Create(fileMgr) : WfTextFileWriter.CreateEncrypted(fileMgr);
			writer.Replace(mFileName);
			Write(writer);
			writer.Close();
			// Setting the writer to null after a good close keeps the finally block from closing
			// it a second time.
			writer = null;
			mDirty = false;
		}
		catch (IOException | WfException e)
		{
			if (WfLog.mLevel >= 1)
				WfLog.Err(module, new StringBuilder("Failed to save config file ").append(mFileName).append(": ").append(e.toString()));
		}
		finally
		{
			// The writer is still open here only after a failure. Its close error is ignored so
			// that the error already logged stays the one reported.
			if (writer != null)
			{
				try
				{
					writer.Close();
				}
				catch (IOException ign)
				{
				}
			}
			fileMgr.Close();
		}
	}

	/**
	 * Writes this key's header and values, then its subs, so every header follows its parent's, as
	 * the parser needs.
	 */
	private void Write(WfTextFileWriter writer) throws IOException
	{
		// For example, key "/prefs/ui" holding int32 width 5 and string title "a" writes
		// "[/prefs/ui]", "width = I/5" and "title = S/\"a\"". Any type other than the two integer
		// types is written as a quoted string.
		writer.WriteLine("[" + mFullPath + "]");
		for (Map.Entry<String, WfConfigValueItf> e : mValues.entrySet())
		{
			WfConfigValueItf v = e.getValue();
			StringBuilder sb = new StringBuilder(e.getKey()).append(" = ");
			switch (v.GetType())
			{
			case CVT_INT32:
				sb.append("I/").append(v.toString());
				break;
			case CVT_INT64:
				sb.append("L/").append(v.toString());
				break;
			default:
				sb.append("S/\"").append(v.toString()).append('"');
				break;
			}
			writer.WriteLine(sb.toString());
		}
		// Subs are written in the order they were created, each one after all of its parent's
		// values.
		for (WfFileConfigSupplier sub : mSubs.values())
			sub.Write(writer);
	}

	/**
	 * Only the path map and the observers are updated. The key keeps its own values and subs, so a
	 * caller still holding it sees its old contents.
	 */
	private void Unregister()
	{
		mRoot.mNodes.remove(WfStringAdapter.Create(mFullPath));
		for (Map.Entry<String, WfConfigValueItf> e : mValues.entrySet())
			mRoot.Notify(mFullPath + "/" + e.getKey(), e.getValue(), null);
		for (WfFileConfigSupplier sub : mSubs.values())
			sub.Unregister();
	}

	/**
	 * For example, renaming item "/a/list/2" to "1" reports each value x as removed at
	 * "/a/list/2/x" and created at "/a/list/1/x". Subs keep their names and take the new path as
	 * their prefix.
	 */
	private void Rename(String name, String fullPath)
	{
		mRoot.mNodes.remove(WfStringAdapter.Create(mFullPath));
		for (Map.Entry<String, WfConfigValueItf> e : mValues.entrySet())
			mRoot.Notify(mFullPath + "/" + e.getKey(), e.getValue(), null);
		mName = name;
		mFullPath = fullPath;
		mRoot.mNodes.put(WfStringAdapter.Create(mFullPath), this);
		for (Map.Entry<String, WfConfigValueItf> e : mValues.entrySet())
			mRoot.Notify(mFullPath + "/" + e.getKey(), null, e.getValue().Clone());
		for (WfFileConfigSupplier sub : mSubs.values())
			sub.Rename(sub.mName, mFullPath + "/" + sub.mName);
	}

	/**
	 * The items of an array key, in their order. Removing an item renumbers the ones after it.
	 */
	private static class ArrayView implements WfConfigArrayItf
	{
		ArrayView(WfFileConfigSupplier key)
		{
			mKey = key;
		}

		@Override
		public void Open() throws WfException
		{
			mKey.Open();
		}

		@Override
		public void Close()
		{
			mKey.Close();
		}

		@Override
		public boolean IsOpen()
		{
			return mKey.IsOpen();
		}

		/**
		 * Counts every sub, which matches the item count only while the subs are named 0 to n-1.
		 */
		@Override
		public int Size()
		{
			synchronized (WfConfigCritical.GetLock())
			{
				return mKey.mSubs.size();
			}
		}

		/**
		 * A missing index throws instead of giving null, unlike GetSub.
		 */
		@Override
		public WfConfigKeyItf GetItem(int index) throws WfException
		{
			synchronized (WfConfigCritical.GetLock())
			{
				WfFileConfigSupplier item = mKey.mSubs.get(Integer.toString(index));
				if (item == null)
					throw new WfException("No item " + index + " in array " + mKey.mFullPath);
				return item;
			}
		}

		/**
		 * The next name is the current count, so items 0, 1 and 2 get item "3". This relies on the
		 * names having no gaps, which RemoveItem keeps. CreateSub takes the same lock again, and
		 * Java monitors allow that.
		 */
		@Override
		public WfConfigKeyItf AddItem() throws WfException
		{
			synchronized (WfConfigCritical.GetLock())
			{
				return mKey.CreateSub(Integer.toString(mKey.mSubs.size()));
			}
		}

		/**
		 * For example, with items 0 to 3, removing 1 unregisters it, then moves 2 to 1 and 3 to 2.
		 * Re-putting at the end of the linked map leaves the order 0, 1, 2.
		 */
		@Override
		public void RemoveItem(int index) throws WfException
		{
			synchronized (WfConfigCritical.GetLock())
			{
				// The size is read before the removal, so the loop reaches the last old index.
				int size = mKey.mSubs.size();
				WfFileConfigSupplier item = mKey.mSubs.remove(Integer.toString(index));
				if (item == null)
					throw new WfException("No item " + index + " in array " + mKey.mFullPath);
				item.Unregister();
				for (int i = index + 1; i < size; i++)
				{
					WfFileConfigSupplier next = mKey.mSubs.remove(Integer.toString(i));
					String name = Integer.toString(i - 1);
					next.Rename(name, mKey.mFullPath + "/" + name);
					mKey.mSubs.put(name, next);
				}
				mKey.mRoot.mDirty = true;
			}
		}

		@Override
		public void RemoveAll() throws WfException
		{
			synchronized (WfConfigCritical.GetLock())
			{
				// Removing through the iterator drops each item while walking the map, without a
				// concurrent modification error.
				for (Iterator<WfFileConfigSupplier> it = mKey.mSubs.values().iterator(); it.hasNext();)
				{
					it.next().Unregister();
					it.remove();
				}
				mKey.mRoot.mDirty = true;
			}
		}

		private WfFileConfigSupplier mKey;
	}

	// ------------------------------------------------------------------ members
	private WfFileConfigSupplier mRoot;
	/**
	 * The key's own name, the last part of mFullPath; the root's name is empty.
	 */
	private String mName;
	private String mFullPath;
	/**
	 * Open adds one, Close takes one off but stops at zero.
	 */
	private int mOpenCount;
	/**
	 * Insertion order here sets the order of the value lines in the saved file.
	 */
	private LinkedHashMap<String, WfConfigValueItf> mValues = new LinkedHashMap<String, WfConfigValueItf>();
	/**
	 * Sub names in an array are index strings, which RemoveItem renumbers.
	 */
	private LinkedHashMap<String, WfFileConfigSupplier> mSubs = new LinkedHashMap<String, WfFileConfigSupplier>();
	// root only
	private WfConfigNotifyItf mNotify;
	/**
	 * rootDir and fileName joined, set only on the root.
	 */
	private String mFileName;
	private TEncType mEncType;
	/**
	 * Every key of the branch by full path, held only by the root; subs reach it through mRoot.
	 */
	private HashMap<WfStringAdapter, WfConfigKeyItf> mNodes;
	/**
	 * Set on the root by any change in any key of the branch, and cleared only by a good save or a
	 * good load.
	 */
	private boolean mDirty;
	/**
	 * True only while Load runs; it blocks both notifications and saves.
	 */
	private boolean mLoading;
}
