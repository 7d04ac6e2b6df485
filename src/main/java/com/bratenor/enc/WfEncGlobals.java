/*
 * Holds one process-wide encryption factory; SetFactory must run before GetFactory, which throws
 * NullPointerException while no factory is set.
 */
package com.bratenor.enc;

public class WfEncGlobals {
  // when running an application, set the factory:
  protected static WfEncFactoryItf mFactory = null;

  public static void SetFactory(WfEncFactoryItf factory) {
    mFactory = factory;
  }
  
  public static WfEncFactoryItf GetFactory() {
    if (mFactory == null) {
      throw new NullPointerException ("Enc factory is NULL");
    }
    return mFactory;
  }

}
