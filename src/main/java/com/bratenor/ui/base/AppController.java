package com.bratenor.ui.base;

/**
 * Interface with two no-argument methods, startApp and quitApp.
 */
public interface AppController {

    void startApp();

    void quitApp();
}
