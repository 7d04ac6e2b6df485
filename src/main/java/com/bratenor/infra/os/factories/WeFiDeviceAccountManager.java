package com.bratenor.infra.os.factories;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.bratenor.infra.SingleWeFiApp;

/**
 * Reads the accounts of the device.
 */
public class WeFiDeviceAccountManager {

	/**
	 * The name of the first account on the device, or null when there is none or it may not be
	 * read.
	 */
	public String getPrimaryAccountName() {
		String result = null;
		try {
			Account[] accounts = AccountManager.get(SingleWeFiApp.getInstance().App()).getAccounts();
			if (accounts != null && accounts.length > 0) {
				result = accounts[0].name;
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
}
