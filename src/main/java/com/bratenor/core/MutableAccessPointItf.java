package com.bratenor.core;

import com.bratenor.cache.type.TLocalCacheEffect;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.TAffinity;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.opn.WfOpnWifiItf;

/** The "mutable" interface of an Access Point */
public interface MutableAccessPointItf extends AccessPointItf
{
	/**
	 * Add the access point to the given cache.
	 * 
	 * @param type
	 *            - the type of cache in which to add the AP.
	 */
	public void AddCacheType(TCacheType type);

	/**
	 * Obtain the number of times AP was clicked on.
	 * 
	 * @return The number of clicks
	 */
	public int GetNumSpocClicksEver ();

	/** Reset the historic quality */
	public void ResetHistoricQuality ();

	/**
	 * Set the affinity of the access-point.
	 * 
	 * @param affinity
	 *            - the new affinity to set
	 */
	public void SetAffinity(TAffinity affinity);

	/**
	 * Set the BSSID-specific opaque of the AP.
	 * 
	 * @param localOpaque
	 *            - the opaque
	 */
	public void SetBssidSpecificOpaque(WfUnknownItf localOpaque);

	/**
	 * Set the category of the access point.
	 * @return true when updated.
	 */
	public boolean SetCategory(TCategory category, TLocalCacheEffect localCacheEffect);

	/**
	 * Set the order of this access-point for connection, versus the other access points in the
	 * sorted list.
	 * 
	 * @param order
	 *            - the access-point's 1-based position in the sorted list.
	 */
	public boolean SetConnectionOrder(int order);

	/** Update our knowledge of quality of an access point given the quality. */
	public void SetHistoricQualityToAtLeast(int quality, int blockageThreshold);

	/**
	 * Set the internet-verified indication
	 * @param bInternetVerified
	 *            - whether the internet access was verified
	 * @param localCacheEffect
	 *            - how the change shall be stored locally
	 */
	public boolean SetInternetVerified (boolean bInternetVerified, TLocalCacheEffect localCacheEffect);

	/**
	 * @param isCaptive
	 *            - a captivity value yes/no
	 * @param localCacheEffect
	 *            - how the change shall be stored locally
	 * @return {@code true} when updated, and {@code false} when not
	 */
	public boolean SetIsCaptive(boolean isCaptive, TLocalCacheEffect localCacheEffect);

	/**
	 * Set the login type value.
	 * 
	 * @param loginType
	 *            - the type of captivity to be set
	 * @param localCacheEffect
	 *            - how the change shall be stored locally
	 */
	public boolean SetLoginType(TCaptiveLoginType loginType, TLocalCacheEffect localCacheEffect);

	/** Set the number of times AP was clicked on */
	public void SetNumSpocClicks(int numSpocClicks);

	/**
	 * Set the pay type value of the access-point.
	 * 
	 * @param payType
	 *            - the new {@code TCaptivePayType} to set.
	 * @param localCacheEffect
	 *            - how the change shall be stored locally.
	 */
	public boolean SetPayType(TCaptivePayType payType, TLocalCacheEffect localCacheEffect);

	/** Set Premium indication. */
	public boolean SetPremium(boolean bPremium);

	/** Set Premium-credentials-known indication. */
	public boolean SetPremiumCredsKnown(boolean bPremiumCredsKnown);

	/** Set the shadowed indication. */
	public boolean SetShadowed(boolean bShadowed);

	/** Set user preference */
	public void SetUserPreference (TUserPreference pref);

	/**
	 * Set the Wispr indication.
	 * 
	 * @param bWispr
	 *            - the Wispr indication
	 * @param localCacheEffect
	 *            - how the change shall be stored locally
	 */
	public boolean SetWispr(boolean bWispr, TLocalCacheEffect localCacheEffect);

	/** Set the open realm indication */
	public void SetOpn (WfOpnWifiItf opn, TLocalCacheEffect localCacheEffect);
}
