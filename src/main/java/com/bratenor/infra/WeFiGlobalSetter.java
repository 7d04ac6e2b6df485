package com.bratenor.infra;

/**
 * What SingleWeFiApp.init hands to Global.setGlobalSetter; it holds nothing, and Global keeps nothing of it.
 */
public class WeFiGlobalSetter {
}
