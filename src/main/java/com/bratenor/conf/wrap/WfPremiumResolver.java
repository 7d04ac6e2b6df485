/*
 * Builds two lookup tables of premium provider details from the configuration tree under
 * /wefi/premium: one keyed by provider name and one keyed by SSID. Create allocates empty maps and
 * runs Construct, which walks the providers array and passes each item to AddProvider. AddProvider
 * builds a provider from that item's string values, registers it by name, then walks its spots
 * array so each SSID maps to that provider or to a per-spot copy. The maps are filled only inside
 * Create; afterwards the two lookups only read them and return null on a miss.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.types.Ssid;
import com.bratenor.xcpt.WfException;

import java.util.HashMap;

public class WfPremiumResolver implements WfPremiumResolverItf
{
	//private FIELDS
	private HashMap<WfStringAdapter, WfPremiumProviderItf> mProviderNameMap;						//Resolve provider details per provider name
	private HashMap<Ssid, WfPremiumProviderItf> mSsidToProviderMap;									//Resolve provider details per SSID

	//Creation
	public static WfPremiumResolver Create(WfConfigItf config) throws WfException
	{
		// Both maps start empty and go straight into the instance, so a config with no premium
		// section still yields a working resolver whose lookups all return null.
		final HashMap<Ssid, WfPremiumProviderItf> ssidToProviderMap = new HashMap<Ssid, WfPremiumProviderItf>();
		final HashMap<WfStringAdapter, WfPremiumProviderItf> providerNameMap = new HashMap<WfStringAdapter, WfPremiumProviderItf>();
		final WfPremiumResolver self = new WfPremiumResolver(providerNameMap, ssidToProviderMap);
		self.Construct(config);
		return self;
	}

	@Override
	public WfPremiumProviderItf GetProvider(Ssid ssid)
	{
		// Returns null for an SSID not listed in any provider's spots; an SSID listed twice maps
		// to whichever spot was read last.
		final WfPremiumProviderItf provider = mSsidToProviderMap.get(ssid);
		return provider;
	}

	@Override
	public WfPremiumProviderItf GetProviderByName(String providerName)
	{
		// The name is wrapped the same way AddProvider wraps Name() when storing, so matching
		// follows the adapter's equality rather than the raw String's.
		final WfStringAdapter key = WfStringAdapter.Create(providerName);
		final WfPremiumProviderItf provider = mProviderNameMap.get(key);
		return provider;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	// construction
	private WfPremiumResolver(HashMap<WfStringAdapter, WfPremiumProviderItf> providerNameMap, HashMap<Ssid, WfPremiumProviderItf> ssidToProviderMap)
	{
		mProviderNameMap = providerNameMap;
		mSsidToProviderMap = ssidToProviderMap;
	}

	// init
	private void Construct(WfConfigItf config) throws WfException
	{
		WfConfigKeyItf	rootKey = null;
		WfConfigArrayItf providerArray = null;
		WfConfigKeyItf	providerKey = null;

		try
		{
			// A missing section or a missing providers array is not an error: the early returns
			// leave both maps empty, and the finally block still closes whatever was opened.
			rootKey = config.GetItemByAbsolutePath("/wefi/premium");	// this may be null if not defined
			if (rootKey == null)
				return;

			rootKey.Open();

			providerArray = rootKey.GetSubArray("providers");
			if (providerArray == null)
				return;

			providerArray.Open();

			final int n = providerArray.Size();
			for (int j = 0; j < n; j++)
			{
				providerKey = providerArray.GetItem(j);
				AddProvider(providerKey);
				// Cleared once AddProvider returns, since AddProvider closes the key itself; only
				// a key whose processing threw is still set when the finally block runs.
				providerKey = null;
			}
		}
		finally
		{
			SafeClose(rootKey, providerArray, providerKey);
		}
	}

	private void AddProvider(WfConfigKeyItf providerKey) throws WfException
	{
		if (providerKey == null)
			return;

		WfConfigArrayItf spotsArray = null;
		WfConfigKeyItf spotKey = null;

		try
		{
			providerKey.Open();

			final WfPremiumProvider provider = CreateProvider(providerKey);	// create the provider of given key
			AddProvider(provider);

			// now add all the associated spots to this provider
			spotsArray = providerKey.GetSubArray("spots");
			if (spotsArray == null)
				return;
			spotsArray.Open();
			final int n = spotsArray.Size();									// how many spots for this provider
			for (int j = 0; j < n; j++)
			{
				spotKey = spotsArray.GetItem(j);
				spotKey.Open();
				AddSpotKey(spotKey, provider);
				spotKey.Close();
				spotKey = null;
			}
		}
		finally
		{
			// Closes from the inside out: the spot key, then the spots array, then the provider
			// key opened at the top of this method.
			SafeClose(providerKey, spotsArray, spotKey);
		}
	}

	// Get premium provider details by node key
	private static WfPremiumProvider CreateProvider(WfConfigKeyItf providerKey) throws WfException
	{
		// get all provider details by name.
		final String accountCreateUrl = GetSafe(providerKey,"account_create");
		final String accountEditUrl = GetSafe(providerKey,"account_edit");
		final String balancePrefix = GetSafe(providerKey,"balance_prefix");
		final String balanceSuffix = GetSafe(providerKey,"balance_suffix");
		final String balanceTag = GetSafe(providerKey,"balance_tag");
		final String balanceUrl = GetSafe(providerKey,"balance");
		final String forgotPasswordUrl = GetSafe(providerKey,"forgot_password");
		final String loginPrefix = GetSafe(providerKey,"login_prefix");
		final String loginSuffix = GetSafe(providerKey,"login_suffix");
		final String name = GetSafe(providerKey,"name");
		final String rechargeUrl = GetSafe(providerKey,"recharge");
		final String supportUrl = GetSafe(providerKey,"support");
		// Each missing string item falls back to an empty string and has_credentials falls back to
		// false, so a sparse provider entry still builds.
		final boolean hasCredentials = WfConfigWrapper.GetSafeBool(providerKey,"has_credentials",false);
		final WfPremiumProvider provider = WfPremiumProvider.Create(accountCreateUrl, accountEditUrl, balancePrefix,
				balanceSuffix, balanceTag, balanceUrl, forgotPasswordUrl, loginPrefix, loginSuffix, name, rechargeUrl,
				supportUrl, hasCredentials);
		return provider;
	}

	private void AddProvider(WfPremiumProvider provider)
	{
		final WfPremiumProviderItf providerItf = provider;
		String name = providerItf.Name();
		final WfStringAdapter key = WfStringAdapter.Create(name);
		// A later provider with the same name replaces the earlier one here, while SSID entries
		// made for the earlier one keep pointing to it.
		mProviderNameMap.put(key, providerItf);
	}

	private void AddSpotKey(WfConfigKeyItf spotKey, WfPremiumProvider providerDefaultDetails) throws WfException
	{
		WfPremiumProviderItf details = providerDefaultDetails;

		final String ssidStr = GetSafe(spotKey, "ssid");
		final String prefix  = GetSafe(spotKey, "login_prefix");
		final String suffix = GetSafe(spotKey, "login_suffix");

		// Either override triggers a copy that takes both spot values. A spot giving only
		// login_prefix "pre" therefore gets prefix "pre" and an empty suffix, not the provider's
		// suffix. With neither set, the spot shares the provider object itself.
		if (prefix.length() > 0 || suffix.length() > 0)	// customized details for specific spot
		{
			details = WfPremiumProvider.Create(providerDefaultDetails.AccountCreateUrl(),
											   providerDefaultDetails.AccountEditUrl(),
											   providerDefaultDetails.BalancePrefix(),
											   providerDefaultDetails.BalanceSuffix(),
											   providerDefaultDetails.BalanceTag(),
											   providerDefaultDetails.BalanceUrl(),
											   providerDefaultDetails.ForgotPasswordUrl(),
											   prefix, suffix,
											   providerDefaultDetails.Name(),
											   providerDefaultDetails.RechargeUrl(),
											   providerDefaultDetails.SupportUrl(),
											   providerDefaultDetails.HasCredentials());
		}

		// An unparsable SSID aborts the whole Create with a WfException that quotes the string.
		final Ssid ssid = Ssid.FromString(ssidStr);
		if (ssid == null)
			throw new WfException("Bad SSID: \"" + ssidStr + "\"");

		mSsidToProviderMap.put(ssid, details);
	}

	private static String GetSafe(WfConfigKeyItf key, String itemName) throws WfException
	{
		final String s = WfConfigWrapper.GetSafeString(key, itemName, "");
		return s;
	}

	// close
	private void SafeClose(WfConfigKeyItf rootKey, WfConfigArrayItf providerArray, WfConfigKeyItf providerKey)
	{
		// Each overload skips null, so callers can pass whatever they reached before returning or
		// throwing.
		SafeClose(providerKey);
		SafeClose(providerArray);
		SafeClose(rootKey);
	}

	private void SafeClose(WfConfigKeyItf key)
	{
		if (key != null)
			key.Close();
	}

	private void SafeClose(WfConfigArrayItf array)
	{
		if (array != null)
			array.Close();
	}
}
