/*
 * Keeps the list of realms taken from the community cache and attaches credentials held by a
 * separate credentials manager. Create builds an empty list and the credentials store.
 * SetCommCache then registers for cache events and builds the list, and each later cache change
 * rebuilds the list from the cache's records, reapplying stored credentials for each realm.
 * Callers get clones. Credential changes and wrong-credential reports update the store and the
 * live realm under this object's lock, and only credential setting notifies the observer.
 */
package com.bratenor.core.opn;

import com.bratenor.cache.CommunityCacheMgr;
import com.bratenor.cache.CommunityCacheObserverItf;
import com.bratenor.cache.opn.WfOpnRealmRecord;
import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

public class WfOpnRealmMgr implements WfOpnRealmMgrItf, CommunityCacheObserverItf, WfOpnRealmLoginObserverItf
{
    /**
     * Set only by SetCommCache; RefreshRealmList reads its realm records, so the list cannot be
     * built before this is assigned.
     */
    CommunityCacheMgr               mCommunityCache;
    /**
     * Holds credentials per realm apart from the realm objects, so a list rebuild can reattach
     * them to freshly created realms.
     */
    WfOpnRealmCredsMgr                 mCredsMgr;
    WfOpnRealmMgrObserverItf        mObserver;
    /**
     * Live realm objects, read and replaced only while holding this manager's lock; callers of
     * GetRealms and GetRealm only ever see clones.
     */
    ArrayList <WfOpnRealmItf>       mRealms;

    /**
     * The private constructor does nothing and Construct allocates the list and credentials store,
     * so lookups work on an empty list even before SetCommCache.
     */
    public static WfOpnRealmMgr Create() {
        WfOpnRealmMgr self = new WfOpnRealmMgr();
        self.Construct();
        return self;
    }

    private WfOpnRealmMgr()
    {
    }

    private void Construct()
    {
        mRealms = CreateRealmList();
        mCredsMgr = WfOpnRealmCredsMgr.Create();
    }

    public void SetObserver(WfOpnRealmMgrObserverItf observer)
    {
        mObserver = observer;
    }

    public void SetCommCache(CommunityCacheMgr commCache)
    {
        // The field is assigned before registering and refreshing because both RefreshRealmList
        // and CommCache_OnChange read it.
        mCommunityCache = commCache;
        commCache.RegisterObserver(this);
        RefreshRealmList();
    }

    //////////////////////////////////////////////////////////////
    // WfOpnRealmMgrItf implementation.
    //////////////////////////////////////////////////////////////
    @Override
    public ArrayList <WfOpnRealmItf> GetRealms()
    {
        return RealmListClone();
    }

    @Override
    public void SetRealmCredentials(String realmId, String username, String password) throws WfException {

        // Normalized copies are only used for validation; the original values are stored
        String user = (username == null) ? "" : username;
        String pass = (password == null) ? "" : password;

        // Username and password must be both empty or both non-empty, and null counts as empty. So
        // (null, null) passes, while ("user1", "") fails with the second exception.
        if (user.length() == 0 && pass.length() != 0) {
            throw new WfException("Username supplied without password");
        }
        else if (user.length() != 0 && pass.length() == 0) {
            throw new WfException("Password supplied without username");
        }

        WfOpnRealm realm;
        synchronized (this)
        {
            realm = GetRealmNoCopy(realmId);
            if (realm == null)
                throw new WfException("SetRealmCredentials: Could not find realm \"" + realmId + "\"");
            // The realm receives whatever credentials object the manager returns for this ID after
            // storing, not the raw strings.
            mCredsMgr.SetCredentials(realmId, username, password);
            WfOpnRealmCredsItf creds = mCredsMgr.GetCreds(realmId);
            realm.SetCredentials(creds);
        }
        // Called after the lock is released and given the live realm rather than a clone; the
        // observer is used without a null check, so SetObserver has to come first.
        mObserver.OpnRealmMgr_OnOneRealmChange(realm);
    }

    @Override
    public WfOpnRealmItf GetRealm(String realmId)
    {
        synchronized (this)
        {
            WfOpnRealm realm = GetRealmNoCopy(realmId);
            WfOpnRealmItf result = (realm != null)? realm.Clone(): null;
            return result;
        }
    }

    //////////////////////////////////////////////////////////////
    // CommunityCacheObserverItf implementation.
    //////////////////////////////////////////////////////////////
    public void CommCache_OnLoadStart() {
    }

    public void CommCache_OnLoadComplete() {
    }

    public void CommCache_OnDownloadStart() {
    }

    @Override
    public void CommCache_OnDowloadComplete(String url, String fullPath, TWfHttpResult result) {
    }

    @Override
    public void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult result) {
    }

    /**
     * Any cache change rebuilds the whole list; clones handed out earlier are not touched.
     */
    public void CommCache_OnChange()
    {
        RefreshRealmList();
    }

    //////////////////////////////////////////////////////////////
    // WfOpnRealmLoginObserverItf implementation.
    //////////////////////////////////////////////////////////////
    public void OpnRealmLogin_OnWrongCredentials(String realmId, boolean wrongCreadentials) throws WfException
    {
        synchronized (this)
        {
            WfOpnRealm realm = GetRealmNoCopy(realmId);
            if (realm == null)
                throw new WfException("OpnRealmLogin_OnWrongCredentials: Could not find realm \"" + realmId + "\"");
            // Updates the flag in the credentials store and reattaches the resulting credentials;
            // unlike SetRealmCredentials, no observer is notified.
            mCredsMgr.SetWrongCreds(realmId, wrongCreadentials);
            WfOpnRealmCredsItf creds = mCredsMgr.GetCreds(realmId);
            realm.SetCredentials(creds);
        }
    }

    private void RefreshRealmList()
    {
        synchronized (this)
        {
            // Clearing and rebuilding within one lock means no other synchronized method sees a
            // half-built list; realms missing from the cache's new list simply disappear.
            mRealms.clear();
            ArrayList <WfOpnRealmRecord> lst = mCommunityCache.CloneRealmList();
            int size = lst.size();
            for (int i = 0; i < size; i++)
            {
                WfOpnRealmRecord record = lst.get(i);
                String name = record.GetName();
                String displayName = record.GetDisplayName();
                WfOpnRealm realm = WfOpnRealm.Create(name, displayName);
                // Credentials are looked up by the record's name, so each rebuild reattaches what
                // the credentials manager holds under that key.
                WfOpnRealmCredsItf creds = mCredsMgr.GetCreds(name);
                realm.SetCredentials(creds);
                WfOpnRealmItf itf = realm;
                mRealms.add(itf);
            }
        }
    }

    /**
     * Linear scan with an exact, case-sensitive comparison; the first match wins, and null means
     * no match. The result is the live object, so callers use it only inside their own
     * synchronized block, which works because the lock is reentrant.
     */
    private WfOpnRealm GetRealmNoCopy(String realmId)
    {
        synchronized (this)
        {
            int size = mRealms.size();
            for (int i = 0; i < size; i++)
            {
                WfOpnRealmItf realm = mRealms.get(i);
                if (realmId.compareTo(realm.GetId()) == 0)
                {
                    return WfOpnRealm.UpCast(realm);
                }
            }
        }
        return null;
    }

    private ArrayList <WfOpnRealmItf> RealmListClone()
    {
        // The list is allocated outside the lock and only the reading and cloning happen under it,
        // so the caller owns the returned list and its clones.
        ArrayList <WfOpnRealmItf> clonedList = CreateRealmList();
        synchronized (this)
        {
            if (mRealms != null)
            {
                int size = mRealms.size();
                for (int i = 0; i < size; i++)
                {
                    WfOpnRealmItf realm = mRealms.get(i);
                    WfOpnRealmItf clone = realm.Clone();
                    clonedList.add(clone);
                }
            }
        }
        return clonedList;
    }

    private static ArrayList <WfOpnRealmItf> CreateRealmList()
    {
        ArrayList <WfOpnRealmItf> lst = new ArrayList <WfOpnRealmItf>();
        return lst;
    }
}
