package com.bratenor.infra.os.factories;

import android.content.Context;

/**
 * implementation of the layout inflater interface, which declares no members, so it holds nothing
 */
public class WeFiLayoutInflaterMgr implements LayoutInflaterItf {

	public WeFiLayoutInflaterMgr(Context context) {
	}
}
