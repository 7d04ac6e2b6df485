package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * representing a  config value item
 * type is fixated,  but can be queried through GetType method
 */
public interface WfConfigValueItf extends WfUnknownItf
{
   /**
    * The type is fixed. GetType tells which pair of typed accessors applies to a value.
    */
   public String GetString() throws WfException;
   public void   SetString(String value) throws WfException;
   public Integer GetInt32() throws WfException;
   public void   SetInt32(int value) throws WfException;
   public Long GetInt64() throws WfException;
   public void   SetInt64(long value) throws WfException;
   public TConfigValueType GetType();
   public WfConfigValueItf Clone();
   public String  toString();
}
