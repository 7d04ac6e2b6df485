package com.bratenor.infra;

/**
 * Set into Global by SingleWeFiApp.init, marking that the application globals are in place.
 */
public class WeFiGlobalSetter {
}
