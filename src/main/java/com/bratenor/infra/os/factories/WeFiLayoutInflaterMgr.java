package com.bratenor.infra.os.factories;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * implementation of the layout inflater interface as a wrapper of the API
 */
public class WeFiLayoutInflaterMgr implements LayoutInflaterItf {

    private LayoutInflater m_inflater;

    public WeFiLayoutInflaterMgr(Context context) {
        m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
