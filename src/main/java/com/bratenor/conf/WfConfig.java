/*
 * A process-wide configuration tree whose absolute slash-separated paths are served by registered
 * branch suppliers, each owning the keys under one branch. Create builds the single instance,
 * moves legacy files into the root folder once, lets the initializer register suppliers, then
 * loads the mandatory branches. Lookups find the supplier whose branch prefixes the path and walk
 * its keys one segment at a time, opening and closing each key around every access. Typed getters
 * return the caller's default on any failure, while setters create missing keys and throw when no
 * supplier covers the path. Value-change notifications are passed to a queue that also holds the
 * observers.
 */
package com.bratenor.conf;

import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.file.DirEntryElementItf;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

public class WfConfig implements
				// implemented interfaces:
				WfConfigItf, WfConfigNotifyItf
				{
	/* package */static final String module = "WfConfig";

	/**
	 * Throws rather than returning null, so any call before Create finishes fails at once instead
	 * of later.
	 */
	public static WfConfigItf GetInstance() {
		if (null == mTheInstance)
			throw new NullPointerException("WfConfig was not initialized");
		return mTheInstance;
	}

	/**
	 * The instance is published only after Construct returns, so GetInstance from inside an
	 * initializer callback throws; a second Create also throws.
	 */
	public static WfConfig Create(WfConfigInitItf initializer, String wefiRootDir) throws WfException {
		if (null != mTheInstance)
			throw new IllegalStateException("WfConfig already created");
		WfConfigCritical.Create();
		String s = WeFiFileUtils.NormalizeDir(wefiRootDir);
		WfConfig self = new WfConfig(s);
		self.Construct(initializer);
		mTheInstance = self;
		return self;
	}

	@Override
	public WfConfigKeyItf GetItemByAbsolutePath(String absolutePath) throws WfException {
		WfConfigKeyItf ret = GetKeyByAbsolutePath(absolutePath, false);
		return ret;
	}

	@Override
	public WfConfigKeyItf CreateByAbsolutePath(String absolutePath) throws WfException {
		WfConfigKeyItf ret = GetKeyByAbsolutePath(absolutePath, true);
		return ret;
	}

	@Override
	public boolean HasSupplier(String contMainBranch) {
		WfConfigSupplier sup = GetSupplier(contMainBranch);
		return (null != sup);
	}

	@Override
	public void AddSupplier(String branch, WfConfigKeyItf supplierKey) throws WfException {
		String normalBranch = VerifyBranchValidityAndNormalize("AddSupplier", branch);
		final int count = mSuppliers.size();
		for (int i = 0; i < count; i++) {
			WfConfigSupplier sup = mSuppliers.get(i);
			String supplierBranch = sup.GetPath();
			if (EitherBranchContainsTheOther(supplierBranch, normalBranch)) {
				throw new IllegalArgumentException("AddSupplier: cannot add branch\":" + branch
						+ "\", because it has a containment relation with another branch: \"" + supplierBranch
						+ "\".");
			}
		}
		WfConfigSupplier newSupplier = WfConfigSupplier.Create(normalBranch, supplierKey);
		mSuppliers.add(newSupplier);
	}

	/**
	 * The supplier list stays null until Construct runs.
	 */
	private WfConfig(String wefiRootDir) {
		mWefiRootDir = wefiRootDir;
		mSuppliers = null;
	}

	/**
	 * The list and queue must exist before the initializer runs, because it receives this object
	 * and may add suppliers; the legacy-file move runs before both the initializer and the branch
	 * load.
	 */
	private void Construct(WfConfigInitItf externalInitializer) throws WfException {
		mSuppliers = new ArrayList<WfConfigSupplier>();
		mNotifQueue = WfConfigNotifQueue.Create();
		HandleBackwardCompatibility();
		if (null != externalInitializer)
			externalInitializer.WfConfigInit_InitBranches(this);
		LoadAndVerifyMandatoryBranches();
	}

	/**
	 * Treats the last character of the normalized root as a trailing separator. With a '/'
	 * separator, "/data/wefi/" gives containingFolder "/data/" and relativeDir "wefi"; a root of
	 * one character or with no parent separator is skipped.
	 */
	private void HandleBackwardCompatibility() {
		// check whether indicator file exists...
		int rootLength = mWefiRootDir.length();
		if (rootLength <= 1)
			return;
		int parentSlash = mWefiRootDir.lastIndexOf(WeFiFileUtils.Slash(), rootLength - 2);
		if (0 > parentSlash)
			return;
		String containingFolder = mWefiRootDir.substring(0, parentSlash + 1);
		String relativeDir = mWefiRootDir.substring(parentSlash + 1, rootLength - 1);
		FileFactoryItf fileFactory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = fileFactory.CreateFileMgr();
		try {
			fileMgr.Open();
			StringBuilder indicatorSb = new StringBuilder(mWefiRootDir);
			indicatorSb.append("bc_4_3_0_47.ind");
			String indicator = indicatorSb.toString();
			// An existing indicator means the move already ran, so it is never repeated.
			if (fileMgr.FileExists(indicator))
				return;
			// list all files in the containing folder
			ArrayList<DirEntryElementItf> entries = fileMgr.EnumFolderContents(containingFolder,
					TDirEntryFilter.FILES_ONLY);
			MoveEntries(fileMgr, entries, containingFolder, relativeDir);
			MarkBcDone(fileMgr, indicator);
		} catch (Throwable oops) {
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, new StringBuilder("Backward compatibility failed: ").append(oops.toString()));
		} finally {
			fileMgr.Close();
		}
	}

	/**
	 * Replace writes the indicator file. If it fails, the failure is only logged, no indicator
	 * exists, and the move is attempted again at the next Create.
	 */
	private static void MarkBcDone(FileMgrItf fileMgr, String indicatorName) {
		WfBinFileWriter indicator = WfBinFileWriter.Create(fileMgr);
		try {
			try {
				indicator.Replace(indicatorName);
			} finally {
				indicator.Close();
			}
		} catch (Throwable e) {
			// so what?
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, new StringBuilder("Failed to write BC indicator file ").append(indicatorName)
						.append(": ").append(e.toString()));
		}
	}

	/**
	 * Copies first and deletes afterwards, so a failed copy never loses a source file. On success
	 * the sources are removed. On failure every destination that did not exist beforehand is deleted,
	 * including ones that were never created; those delete errors are only logged. The caller marks the move done either
	 * way.
	 */
	private void MoveEntries(FileMgrItf fileMgr, ArrayList<DirEntryElementItf> entries, String containingFolder,
			String relativeDir) {
		ArrayList<WfStringAdapter> srcList = CreateStringList();
		ArrayList<WfStringAdapter> dstList = CreateStringList();
		// The two lists are filled pairwise, so index i of srcList and dstList describe the same
		// file.
		FillBadFileNames(fileMgr, entries, containingFolder, relativeDir, srcList, dstList);
		boolean copySuccess = false;
		ArrayList<WfStringAdapter> newDstList = CreateStringList();
		try {
			for (int i = 0; i < dstList.size(); i++) {
				if (!fileMgr.FileExists(dstList.get(i).GetValue()))
					newDstList.add(dstList.get(i));
			}
			Copy(fileMgr, srcList, dstList);
			copySuccess = true;
		} catch (Throwable oops) {
			copySuccess = false;
		}
		// cp done. if fails, delete the xtra copy
		if (copySuccess)
			Delete(fileMgr, srcList);
		else
			Delete(fileMgr, newDstList);
	}

	/**
	 * Selects files in the containing folder whose names begin with relativeDir and maps each into
	 * the root folder with that prefix removed. With relativeDir "wefi", "/data/weficonf.db"
	 * becomes "/data/wefi/conf.db".
	 */
	private static void FillBadFileNames(FileMgrItf fileMgr, ArrayList<DirEntryElementItf> entries,
			String containingFolder, String relativeDir, ArrayList<WfStringAdapter> srcList,
			ArrayList<WfStringAdapter> dstList) {
		final int size = entries.size();
		for (int i = 0; i < size; i++) {
			DirEntryElementItf entry = entries.get(i);
			// Entries that are not files are skipped even though the listing already asked for
			// files only.
			if (!entry.IsFile())
				continue;
			String name = entry.GetName();
			int pos = name.indexOf(relativeDir);
			if ((0 != pos) || (relativeDir.length() >= (name.length() + 1)))
				continue;
			StringBuilder src = new StringBuilder(containingFolder);
			src.append(name);
			String relativeFile = name.substring(relativeDir.length());
			StringBuilder dst = new StringBuilder(containingFolder);
			dst.append(relativeDir).append(WeFiFileUtils.Slash()).append(relativeFile);
			srcList.add(WfStringAdapter.Create(src.toString()));
			dstList.add(WfStringAdapter.Create(dst.toString()));
		}

	}

	/**
	 * A size mismatch throws, and MoveEntries then treats it as a failed copy. A failing CopyFile
	 * stops the loop, leaving later files uncopied.
	 */
	private static void Copy(FileMgrItf fileMgr, ArrayList<WfStringAdapter> srcList, ArrayList<WfStringAdapter> dstList)
			throws Exception {
		final int size = srcList.size();
		if (size != dstList.size())
			throw new WfException(
					"BC cannot copy files because of an internal error: srcList and dstList are of different sizes");
		for (int i = 0; i < size; i++) {
			WfStringAdapter src = srcList.get(i);
			WfStringAdapter dst = dstList.get(i);
			fileMgr.CopyFile(src.GetValue(), dst.GetValue());
		}
	}

	/**
	 * Each IOException is logged and the loop goes on, so one undeletable file does not stop the
	 * rest.
	 */
	private static void Delete(FileMgrItf fileMgr, ArrayList<WfStringAdapter> fileNames) {
		final int size = fileNames.size();
		for (int i = 0; i < size; i++) {
			WfStringAdapter name = fileNames.get(i);
			try {
				fileMgr.DeleteFile(name.GetValue());
			} catch (IOException oops) {
				if (WfLog.mLevel >= 2)
					WfLog.Warn(module, new StringBuilder("Failed to delete file ").append(name.GetValue()).append(": ")
							.append(oops.toString()));
			}
		}
	}

	private static ArrayList<WfStringAdapter> CreateStringList() {
		ArrayList<WfStringAdapter> lst = new ArrayList<WfStringAdapter>();
		return lst;
	}

	/**
	 * True when either string starts with the other, e.g. "/net" and "/net2", or "/net" and
	 * "/net/wifi".
	 */
	private static boolean EitherBranchContainsTheOther(String branch1, String branch2) {
		return ((0 == branch1.indexOf(branch2)) || (0 == branch2.indexOf(branch1)));
	}

	/**
	 * Once a supplier is found, a path equal to its branch yields the supplier's root key.
	 * Otherwise the rest is walked, e.g. "/net/wifi/x" under supplier "/net" starts at index 5
	 * with segments "wifi" then "x".
	 */
	private WfConfigKeyItf GetKeyByAbsolutePath(String path, boolean create) throws WfException {
		String normalizedPath = VerifyBranchValidityAndNormalize("GetItemByAbsolutePath", path);
		WfConfigSupplier sup = GetSupplier(normalizedPath);
		if (null == sup) {
			if (create)
				throw new WfException("Cannot create key \"" + path + "\": No branch supplier was set for it");
			return null;
		}

		WfConfigKeyItf ret = sup.GetRootKey();
		String supplierBranch = sup.GetPath();
		int supplierBranchLength = supplierBranch.length();
		if (path.length() <= supplierBranchLength)
			return ret;
		// The path must continue with a separator right after the branch; GetSupplier already
		// checked this on the normalized path.
		if (path.charAt(supplierBranchLength) != '/')
			throw new WfException("Path \"" + path + "\" is not separated from branch \"" + supplierBranch
					+ "\" by a '/'");
		if (path.length() <= (supplierBranchLength + 1))
			return ret;
		WfConfigKeyItf ret2 = RecursiveGet(ret, normalizedPath, supplierBranchLength + 1, create);
		return ret2;
	}

	/**
	 * Walks from item through the segments of path starting at beginIndex; each key is opened only
	 * while its child is fetched or created. A missing segment without create ends the loop with
	 * null.
	 */
	private WfConfigKeyItf RecursiveGet(WfConfigKeyItf item, String path, int beginIndex, boolean create)
			throws WfException {
		int len = path.length();
		WfConfigKeyItf ret = null;
		while ((beginIndex < len) && (null != item)) {
			int slash = path.indexOf('/', beginIndex);
			// The last segment runs to the end of the path.
			if (0 > slash)
				slash = len;
			String sub = path.substring(beginIndex, slash);
			try {
				item.Open();
				ret = item.GetSub(sub);
				if ((null == ret) && (create)) {
					ret = item.CreateSub(sub);
				}
			} finally {
				item.Close();
			}
			beginIndex = slash + 1;
			item = ret;
		}
		return ret;
	}

	/**
	 * The supplier's branch must be followed by the path's end or a '/', so "/net" matches "/net"
	 * and "/net/a" but not "/netx". The first match in list order is returned.
	 */
	private WfConfigSupplier GetSupplier(String contMainBranch) {
		// for each supplier:
		// inspect whether supplier path is a leading branch of the given path
		final int count = mSuppliers.size();
		for (int i = 0; i < count; i++) {
			WfConfigSupplier supplier = mSuppliers.get(i);
			String supplierBranch = supplier.GetPath();
			if (0 == contMainBranch.indexOf(supplierBranch)) {
				int supplierBranchLength = supplierBranch.length();
				if (contMainBranch.length() == supplierBranchLength)
					return supplier;
				if (contMainBranch.charAt(supplierBranchLength) == '/')
					return supplier;
				// if not separator, then not good supplier...
			}
		}
		return null;
	}

	/**
	 * Rejects empty paths, paths not starting with '/', and paths containing "//". One trailing
	 * slash is removed, so "/net/" becomes "/net".
	 */
	private String VerifyBranchValidityAndNormalize(String checker, String branch) {
		if (branch.length() == 0) {
			throw new IllegalArgumentException(new StringBuilder(checker).append(": Illegal branch length: 0")
					.toString());
		}
		if (branch.charAt(0) != '/') {
			throw new IllegalArgumentException(new StringBuilder(checker).append(": Illegal branch\":").append(branch)
					.append("\". Branch must start with a slash (/).").toString());
		}
		if (0 <= branch.indexOf("//")) {
			throw new IllegalArgumentException(
					new StringBuilder(checker)
							.append(": Illegal branch\":")
							.append(branch)
							.append("\". Branch must not contain two consecutive slashes (//).")
							.toString());
		}
		StringBuilder sb = new StringBuilder(branch);
		if (branch.charAt(branch.length() - 1) == '/') {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	private void LoadAndVerifyMandatoryBranches() throws WfException {
		// Passes this object in both roles, as the configuration and as the change notifier.
		WfCpInitConfig.LoadBranches(this, this, mWefiRootDir);
	}

	@Override
	public WfConfigWrapperItf GetWrapper() {
		WfConfigWrapper wrapper = WfConfigWrapper.Create(this);
		return wrapper;
	}

	@Override
	public WfConfigValueItf CreateValue(TConfigValueType type) {
		WfConfigValueItf ret;
		switch (type) {
		case CVT_INT32:
			ret = WfConfigValue.Create(0);
			break;
		case CVT_INT64:
			ret = WfConfigValue.Create((long) 0);
			break;
		case CVT_STRING:
			ret = WfConfigValue.Create("");
			break;
		default:
			throw new IllegalArgumentException();
		}
		return ret;
	}

	@Override
	public WfConfigNameValueItf CreateNameValue(String name, WfConfigValueItf value) {
		WfMemoryNameValue ret = WfMemoryNameValue.Create(name, value);
		return ret;
	}

	@Override
	public void AddObserver(String fullPath, WfConfigObserverItf observer) throws WfException {
		mNotifQueue.AddObserver(fullPath, observer);
	}

	@Override
	public void RemoveObserver(String fullPath, WfConfigObserverItf observer) {
		mNotifQueue.RemoveObserver(fullPath, observer);
	}

	/**
	 * Booleans are stored as int32 1 or 0.
	 */
	@Override
	public void SetBoolean(String fullKeyPath, String valueName, boolean value) throws WfException {
		int val = value ? 1 : 0;
		SetInt32(fullKeyPath, valueName, val);
	}

	@Override
	public boolean GetBoolean(String fullKeyPath, String valueName, boolean defaultValue) {
		// Any nonzero stored value reads as true; a missing value falls back to the default mapped
		// to 1 or 0.
		int val = defaultValue ? 1 : 0;
		val = GetInt32(fullKeyPath, valueName, val);
		boolean ret = (val != 0);
		return ret;
	}

	@Override
	public void SetInt32(String fullKeyPath, String valueName, int value) throws WfException {
		// Throws when no supplier covers the path; otherwise missing keys are created before the
		// value is written.
		WfConfigKeyItf key = CreateByAbsolutePath(fullKeyPath);
		key.Open();
		try {
			key.SetInt32(valueName, value);
		} finally {
			key.Close();
		}
	}

	@Override
	public int GetInt32(String fullKeyPath, String valueName, int defaultValue) {
		int ret = defaultValue;
		WfConfigKeyItf key = null;
		try {
			key = GetItemByAbsolutePath(fullKeyPath);
			if (null != key) {
				key.Open();
				Integer val = key.GetInt32(valueName);
				if (null != val)
					ret = val;
			}
		} catch (Exception oops) {
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, new StringBuilder("Failed to get int32 at ").append(fullKeyPath).append(": ")
						.append(oops.toString()));
		} finally {
			if (null != key)
				key.Close();
		}
		return ret;
	}

	@Override
	public void SetInt64(String fullKeyPath, String valueName, long value) throws WfException {
		WfConfigKeyItf key = CreateByAbsolutePath(fullKeyPath);
		key.Open();
		try {
			key.SetInt64(valueName, value);
		} finally {
			key.Close();
		}
	}

	@Override
	public long GetInt64(String fullKeyPath, String valueName, long defaultValue) {
		long ret = defaultValue;
		WfConfigKeyItf key = null;
		try {
			key = GetItemByAbsolutePath(fullKeyPath);
			if (null != key) {
				key.Open();
				Long val = key.GetInt64(valueName);
				if (null != val)
					ret = val;
			}
		} catch (Exception oops) {
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, new StringBuilder("Failed to get int64 at ").append(fullKeyPath).append(": ")
						.append(oops.toString()));
		} finally {
			if (null != key) {
				key.Close();
			}
		}
		return ret;
	}

	@Override
	public void SetString(String fullKeyPath, String valueName, String value) throws WfException {
		WfConfigKeyItf key = CreateByAbsolutePath(fullKeyPath);
		key.Open();
		try {
			key.SetString(valueName, value);
		} finally {
			key.Close();
		}
	}

	@Override
	public String GetString(String fullKeyPath, String valueName, String defaultValue) {
		String ret = defaultValue;
		WfConfigKeyItf key = null;
		try {
			key = GetItemByAbsolutePath(fullKeyPath);
			if (null != key) {
				key.Open();
				String val = key.GetString(valueName);
				if (null != val)
					ret = val;
			}
		} catch (Exception oops) {
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, new StringBuilder("Failed to get string at ").append(fullKeyPath).append(": ")
						.append(oops.toString()));
		} finally {
			if (null != key)
				key.Close();
		}
		return ret;
	}

	// / Interface WfConfigNotifyItf
	@Override
	public void WfConfigNotify_OnChange(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
		// Changes are queued rather than handled here; the queue is shared with AddObserver and
		// RemoveObserver.
		mNotifQueue.AddItem(fullPath, oldValue, newValue);
	}

	/**
	 * Set once by Create and never cleared.
	 */
	private static WfConfigItf mTheInstance;
	private ArrayList<WfConfigSupplier> mSuppliers;
	private WfConfigNotifQueue mNotifQueue;
	private String mWefiRootDir;

}
