/*
 * Holds one config value as text plus a type tag, fixed by the Create overload that built it.
 * Numbers are written with toString and parsed back on each get. Every typed getter and setter
 * checks the tag first and throws WfException on a mismatch, so an INT32 value cannot be read or
 * written as INT64.
 */
package com.bratenor.conf;

import com.bratenor.xcpt.WfException;

class WfConfigValue implements WfConfigValueItf
{

   /*--------------------------------- Public Interface --------------------------------*/
   static public WfConfigValue Create(String value)
   {
      WfConfigValue self = Allocate();
      self.mType = TConfigValueType.CVT_STRING;
      self.mData = value;
      return self;
   }

   static public WfConfigValue Create(int value)
   {
      WfConfigValue self = Allocate();
      self.mType = TConfigValueType.CVT_INT32;
      self.mData = Integer.toString(value);
      return self;
   }

   static public WfConfigValue Create(long value)
   {
      WfConfigValue self = Allocate();
      self.mType = TConfigValueType.CVT_INT64;
      self.mData = Long.toString(value);
      return self;
   }

   public String GetString() throws WfException
   {
      if (mType != TConfigValueType.CVT_STRING)
         throw new WfException("type mismatch. item type is not string");
      return mData;
   }

   public void SetString (String value) throws WfException
   {
      if (mType != TConfigValueType.CVT_STRING)
         throw new WfException("type mismatch. item type is not string");
      mData = value;
   }

   public Integer GetInt32() throws WfException
   {
      int intVal;
      if (mType != TConfigValueType.CVT_INT32)
         throw new WfException("type mismatch. item type is not integer");
      // An INT32 value only ever gets its text from Integer.toString, so this parse round-trips
      // the stored number.
      intVal = Integer.parseInt(mData);
      Integer intObj = new Integer(intVal);
      return intObj;
   }

   public void SetInt32(int value) throws WfException
   {
      if (mType != TConfigValueType.CVT_INT32)
         throw new WfException("type mismatch. item type is not integer");
      mData = Integer.toString(value);
   }

   public Long GetInt64() throws WfException
   {
      long longVal;
      if (mType != TConfigValueType.CVT_INT64)
         throw new WfException("type mismatch. item type is not long");
      longVal = Long.parseLong(mData);
      Long longObj = new Long(longVal);
      return longObj;
   }

   public void SetInt64(long value) throws WfException
   {
      if (mType != TConfigValueType.CVT_INT64)
         throw new WfException("type mismatch. item type is not long");
      mData = Long.toString(value);
   }

   public TConfigValueType GetType() 
   {
      return mType;
   }

   /**
    * The clone gets the same type and text; because setters replace mData rather than alter it,
    * changing the clone leaves the original as it was.
    */
   public WfConfigValueItf Clone()
   {
      WfConfigValue clone = Allocate();
      clone.mType = mType;
      clone.mData = mData;
      WfConfigValueItf itf = (WfConfigValueItf)clone;
      return itf;
   }
   
   /**
    * Returns the raw text, so numbers print as digits and a string value created from null returns
    * null.
    */
   public String toString()
   {
      return mData;
   }

   /*------------------------------- Private Methods Section -------------------------------*/
   private WfConfigValue() 
   {
   }

   private static WfConfigValue Allocate()
   {
      WfConfigValue self = new WfConfigValue();
      return self;
   }
   
   /*------------------------------ Members Section --------------------------------*/
   private String mData;
   /**
    * This default only lasts until a factory or Clone sets the real type.
    */
   private TConfigValueType mType = TConfigValueType.CVT_STRING;
}
