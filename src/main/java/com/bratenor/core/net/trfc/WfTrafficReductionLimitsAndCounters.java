/*
 * Keeps per-category traffic reduction limits and daily usage counters, loads them from the
 * configuration store and saves them back to it, and holds minute intervals for bandwidth and
 * behavior checks. Create runs the private constructor and then Construct, which fills the
 * defaults and then reads the limits, the counters with their reset day, and the intervals.
 * Callers query IsLimitReached and call IncrementCounter. Both first set the counters to zero when
 * the local day index passes the stored reset day. A counter reaching its limit sends a
 * TrafficLimitExceeded notification to the behavior manager. Writes to counters and limits happen
 * under this object's monitor.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.TrafficLimitExceeded;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TTrafficLimit;
import com.bratenor.xcpt.WfException;

public class WfTrafficReductionLimitsAndCounters implements WfUnknownItf
{
 /**
  * mLimits, mLimitDefaults and mCounters are indexed by FromEnumToInt of the limit type and sized
  * NUMBER_OF_TRL_VALUES; any slot Construct does not assign stays 0 in mLimitDefaults.
  */
 private int mLimits[];
 private int mLimitDefaults[];
 private int mCounters[];
 /**
  * Day index (local millis divided by ONE_DAY_MILLIS) of the last counter reset; counters are
  * cleared once the current index is greater.
  */
 private int mCountersResetDay;
 /**
  * Intervals are in minutes and are compared with whole elapsed minutes in the
  * Has...IntervalElapsed methods; SetInterval can replace them at runtime.
  */
 private int mBwIntervalCell;
 private int mBwIntervalWifi;
 private int mBehaviorIntervalCell;
 private TimeFactoryItf mTimeFactory;
 private WfConfigItf mConfig;
 private BehaviorMgrItf mBehaviorMgr;

 private static final int NUMBER_OF_TRL_VALUES = TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt(); 
 private static final int BW_LIMIT_CELL_DEFAULT = 20;
 private static final int PACKET_LIMIT_CELL_DEFAULT = 200; 
 private static final int CACHE_FILE_LIMIT_CELL_DEFAULT = 10;
 private static final int BW_LIMIT_WIFI_DEFAULT = 20;
 private static final int PACKET_LIMIT_WIFI_DEFAULT = 200; 
 private static final int CACHE_FILE_LIMIT_WIFI_DEFAULT = 10;  
 private static final int BW_INTERVAL_ON_AP_MINUTES_DEFAULT = 6*60; // 6 hours
 private static final int BW_INTERVAL_ON_CELL_ID_MINUTES_DEFAULT = 6*60; // 6 hours
 private static final int BEHAVIOR_INTERVAL_ON_CELL_ID_MINUTES_DEFAULT = 1213;
 /**
  * 86,400,000 ms, which fits in int arithmetic before it is widened to long.
  */
 private static final long ONE_DAY_MILLIS = 24*60*60*1000;
 private static final String module = "TrfcRdct"; 

 /**
  * Two-phase creation: the constructor only stores the collaborators, then Construct reads the
  * configuration, and a WfException it raises propagates out of Create.
  */
 public static WfTrafficReductionLimitsAndCounters Create( WfConfigItf config, BehaviorMgrItf behaviorMgr ) throws WfException
 {
  WfTrafficReductionLimitsAndCounters self = new WfTrafficReductionLimitsAndCounters( config, behaviorMgr );
  self.Construct();
  return self;
 }
 
 private WfTrafficReductionLimitsAndCounters( WfConfigItf config, BehaviorMgrItf behaviorMgr )
 {
  mConfig = config;
  mBehaviorMgr = behaviorMgr;
 }
 
 private void Construct() throws WfException
 { 
  // Must be set before InitCounters, whose reset-day default comes from LocalTimeDay.
  mTimeFactory = TimeGlobals.GetFactory();
    
  // Defaults are filled before InitLimits, which falls back to them for missing or unreadable
  // config values.
  mLimitDefaults = new int[NUMBER_OF_TRL_VALUES];  
  mLimitDefaults[TTrafficReductionLimits.TRL_BW_LIMIT_CELL.FromEnumToInt()] = BW_LIMIT_CELL_DEFAULT;
  mLimitDefaults[TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL.FromEnumToInt()] = PACKET_LIMIT_CELL_DEFAULT;
  mLimitDefaults[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_CELL.FromEnumToInt()] = CACHE_FILE_LIMIT_CELL_DEFAULT;
  mLimitDefaults[TTrafficReductionLimits.TRL_BW_LIMIT_WIFI.FromEnumToInt()] = BW_LIMIT_WIFI_DEFAULT;
  mLimitDefaults[TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI.FromEnumToInt()] = PACKET_LIMIT_WIFI_DEFAULT;
  mLimitDefaults[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_WIFI.FromEnumToInt()] = CACHE_FILE_LIMIT_WIFI_DEFAULT;
  
  mLimits = new int[NUMBER_OF_TRL_VALUES];  
  InitLimits();
  
  mCounters = new int[NUMBER_OF_TRL_VALUES];
  InitCounters();
  
  InitIntervals();
 }
 
 private void InitIntervals()
 {
  mBwIntervalCell = mConfig.GetInt32( "/wefi/runtime/traffic_reduction/intervals", "bw_limit_cell", BW_INTERVAL_ON_CELL_ID_MINUTES_DEFAULT );
  mBwIntervalWifi = mConfig.GetInt32( "/wefi/runtime/traffic_reduction/intervals", "bw_limit_wifi", BW_INTERVAL_ON_AP_MINUTES_DEFAULT );
  mBehaviorIntervalCell = mConfig.GetInt32( "/wefi/runtime/traffic_reduction/intervals", "behavior_limit_cell", BEHAVIOR_INTERVAL_ON_CELL_ID_MINUTES_DEFAULT );
  
  if (WfLog.mLevel >= 4)
  {
   WfLog.Debug( module, "init conf intervals: bw-c=" + mBwIntervalCell + ",bw-w=" + mBwIntervalWifi );
  }   
 }

 private void InitLimits() throws WfException
 {
  InitFromConfigValues( "/wefi/runtime/traffic_reduction/limits", mLimits, mLimitDefaults );   
 }
 
 private void InitCounters() throws WfException
 {
  InitFromConfigValues( "/wefi/runtime/traffic_reduction/counters", mCounters, null );
  // A missing reset_day defaults to today's index, so counters just read are not cleared by the
  // first check on the same day.
  mCountersResetDay = mConfig.GetInt32( "/wefi/runtime/traffic_reduction/counters", "reset_day", LocalTimeDay() );
 }
 
 /**
  * Fills the array from the named config node, one value per limit-type index. When valueDefaults
  * is null (counters), absent values become 0 and are not validated. Otherwise absent values take
  * the matching default and pass through ValidateLimitValue. Any WfException, including one from
  * opening the key, discards everything read so far and refills the whole array with defaults or
  * zeros.
  */
 private void InitFromConfigValues( String nodePath, int array[], int valueDefaults[] ) throws WfException
 {
  if (WfLog.mLevel >= 4)
  {
   WfLog.Debug( module, "init conf: path=" + nodePath );
  }

  WfConfigKeyItf key = null;
  boolean success = true;
  
 try
 {
  key = mConfig.CreateByAbsolutePath( nodePath );
  key.Open();
  
  for( int i=0; i<TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt(); i++ )
  {
   String name = WfTrafficReductionConfigStr.TypeIndexToValueName( i );
   int value;
   int valueDefault = 0;
   if( valueDefaults != null )
   {
    valueDefault = valueDefaults[i];
   }
   Integer valueInDb = key.GetInt32( name );
    
   if( valueInDb != null )
   {
    value = valueInDb.intValue();
   }
   else
   {
    value = valueDefault;
   }
    
   if (WfLog.mLevel >= 4)
   {
    WfLog.Debug( module, "init conf: name=" + name + ",val=" + value );
   }
   
   // set only limit values with valueDefault values
   if( valueDefaults != null )
   {
    value = ValidateLimitValue( TTrafficReductionLimits.FromIntToEnum( i ), value );
   }
        
   array[i] = value;
  }
 }
 catch (WfException ex) 
 {
  success = false;
  if (WfLog.mLevel >= 1)
  {
   WfLog.Err( module, "init conf failed:" + ex.toString() );
  }
 }
 finally
 {
  // Runs whether the loop finished or failed; key is still null if CreateByAbsolutePath threw.
  if( key != null )
  {
   key.Close();
  }
 }   
   
  // if failure -> set all values to default values
  if( !success )
  {
   if (WfLog.mLevel >= 1)
   {
    WfLog.Err( module, "init default values" );
   }
   
   for( int i=0; i<TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt(); i++ )
   {
    array[i] = 0;
	if( valueDefaults != null )
		array[i] = valueDefaults[i];
   }
  }
 }


 /**
  * The new limit is validated before it is stored, and a counter already at or above it notifies
  * at once; for example, counter 50 with a new limit of 40 notifies.
  */
 public void SetLimit( TTrafficReductionLimits limitType, int limitValue )
 {
  int typeIndex = limitType.FromEnumToInt();
  
  synchronized (this)
  {
   mLimits[typeIndex] = ValidateLimitValue( limitType, limitValue );
  }
  
  if (WfLog.mLevel >= 4)
  {
   WfLog.Debug( module, "SetLimit type=" + WfTypeStr.TTrafficReductionLimits_( limitType ) + ",val=" + limitValue + "(entered)/" + mLimits[typeIndex] + "(used)" );
  }
  
  //check if the limit is exceeded by the new value and notify if so 
  NotifyIfLimitExceeded( limitType );
 }
 
 /**
  * Only the wifi packet limit is clamped, so 0 or -5 becomes 1 and IsLimitReached stays false
  * until one increment is counted. Other types pass through unchanged, negatives included.
  */
 public int ValidateLimitValue( TTrafficReductionLimits limitType, int limitValue )
 {
  // the wifi packet count limit is at least 1
  if( limitType == TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI && limitValue < 1 )
   limitValue = 1;
  
  return limitValue;
 }
 
 public int GetLimit( TTrafficReductionLimits limitType )
 {
  int typeIndex = limitType.FromEnumToInt();
  return mLimits[typeIndex];
 }
 
 /**
  * Unknown types get 0 minutes, which makes HasBwIntervalElapsed true for any non-negative elapsed
  * minute count.
  */
 private int GetBwInterval( TTrafficReductionLimits limitType )
 {
  int interval;
  if( limitType == TTrafficReductionLimits.TRL_BW_LIMIT_CELL )
  {
   interval = mBwIntervalCell;
  }
  else if( limitType == TTrafficReductionLimits.TRL_BW_LIMIT_WIFI )
  {
   interval = mBwIntervalWifi;
  }
  else
  {
   interval = 0;
   if( WfLog.mLevel >= 2 )
   {
    WfLog.Warn( module, "GetBwInterval: invalid type " + WfTypeStr.TTrafficReductionLimits_( limitType ) );
   }
  }
  
  return interval;
 }
 
 private int GetBehaviorInterval( TTrafficReductionLimits limitType )
 {
  int interval;
  if( limitType == TTrafficReductionLimits.TRL_BEHAVIOR_LIMIT_CELL )
  {
   interval = mBehaviorIntervalCell;
  }
  else
  {
   interval = 0;
   if( WfLog.mLevel >= 2 )
   {
    WfLog.Warn( module, "GetBehaviorInterval: invalid type " + WfTypeStr.TTrafficReductionLimits_( limitType ) );
   }
  }
  
  return interval;
 }
 
 public void SetInterval( TTrafficReductionLimits limitType, int value )
 {
  if (WfLog.mLevel >= 4)
  {
   WfLog.Debug( module, "SetInterval: type=" + WfTypeStr.TTrafficReductionLimits_( limitType ) + ",val=" + value );
  }
  
  switch( limitType )
  {
  case TRL_BW_LIMIT_CELL:
   mBwIntervalCell = value;
   break;
  case TRL_BW_LIMIT_WIFI:
   mBwIntervalWifi = value;
   break;
  case TRL_BEHAVIOR_LIMIT_CELL:
   mBehaviorIntervalCell = value;
   break;
  default:
   if( WfLog.mLevel >= 2 )
   {
    WfLog.Warn( module, "SetInterval: invalid type " + WfTypeStr.TTrafficReductionLimits_( limitType ) + " ignored" );
   }
  }
 }
 
 /**
  * lastProvisioningTimeStamp must use the same time base as GmtTime. Elapsed time is truncated to
  * whole minutes: with a 360-minute interval, 359 minutes 59 seconds gives 359 and returns false,
  * while exactly 360 minutes returns true.
  */
 public boolean HasBwIntervalElapsed( TTrafficReductionLimits limitType, long lastProvisioningTimeStamp )
 {
  long nowTimeStamp = mTimeFactory.GmtTime();
  long diffInMiliseconds = nowTimeStamp - lastProvisioningTimeStamp;
  int diffTimeInMinutes = (int) (diffInMiliseconds / 60000);
  
  int interval = GetBwInterval( limitType );
  
  boolean intervalElapsed = diffTimeInMinutes >= interval;

  if (WfLog.mLevel >= 4)
  {
   WfLog.Debug( module, "BW Interval state: type=" + WfTypeStr.TTrafficReductionLimits_( limitType ) + ",elapsed=" + intervalElapsed + " (" + diffTimeInMinutes + "/" + interval + ")" );
  }
  
  return intervalElapsed;
 }
 
 /**
  * Uses the same minute truncation as HasBwIntervalElapsed, but only TRL_BEHAVIOR_LIMIT_CELL has a
  * configured interval.
  */
 public boolean HasBehaviorIntervalElapsed( TTrafficReductionLimits limitType, long lastProvisioningTimeStamp )
 {
  long nowTimeStamp = mTimeFactory.GmtTime();
  long diffInMiliseconds = nowTimeStamp - lastProvisioningTimeStamp;
  int diffTimeInMinutes = (int) (diffInMiliseconds / 60000);
  
  int interval = GetBehaviorInterval( limitType );
  
  boolean intervalElapsed = diffTimeInMinutes >= interval;

  if (WfLog.mLevel >= 4)
  {
   WfLog.Debug( module, "Behavior interval: type=" + WfTypeStr.TTrafficReductionLimits_( limitType ) + ",elapsed=" + intervalElapsed + " (" + diffTimeInMinutes + "/" + interval + ")" );
  }
  
  return intervalElapsed;
 }

 /**
  * The daily rollover runs first, so yesterday's counts never make a limit look reached. For
  * example, counter 200 against limit 200 reads as reached until the day index advances, after
  * which it reads 0/200.
  */
 public boolean IsLimitReached( TTrafficReductionLimits limitType )
 {
  synchronized( this )
  {
  // NOTE: LOCKING DONE INSIDE THE CALL BELOW, NO DEADLOCK
  ResetCountersIfNewDay(); 
  
  int typeIndex = limitType.FromEnumToInt();
  int counterVal = mCounters[typeIndex];
  int limitVal = mLimits[typeIndex];
  boolean reached = counterVal >= limitVal;
  
  if (WfLog.mLevel >= 4)
  {
   WfLog.Debug( module, "Limit state: type=" + WfTypeStr.TTrafficReductionLimits_( limitType ) + ",reached=" + reached + " (" + counterVal + "/" + limitVal + ")" );
  }
  
  return reached;
 }
 }
 
 /**
  * Counters never go past their limit: an increment at or above it is skipped entirely, with no
  * save and no repeated notification. With limit 200, the step from 199 to 200 saves 200 and
  * notifies once.
  */
 public void IncrementCounter( TTrafficReductionLimits limitType )
 {
  synchronized( this )
  {
  // NOTE: LOCKING DONE INSIDE THE CALL BELOW, NO DEADLOCK
  ResetCountersIfNewDay();
  
  int typeIndex = limitType.FromEnumToInt();
  
  if( mCounters[typeIndex] < mLimits[typeIndex] )
  {
   mCounters[typeIndex]++;
   String name = WfTrafficReductionConfigStr.TypeToValueName( limitType );
   try
   {
    // A failed save is only logged; the in-memory count stays incremented, so the stored value can
    // lag behind it.
    mConfig.SetInt32( "/wefi/runtime/traffic_reduction/counters", name, mCounters[typeIndex] );
   }
   catch( Exception ex )
   {
    if( WfLog.mLevel >= 2 )
    {
     WfLog.Warn( module, "increment: type=" + WfTypeStr.TTrafficReductionLimits_( limitType ) + ",counter not saved. error:" + ex.toString() );
    }
   }
   if (WfLog.mLevel >= 4)
   {
    WfLog.Debug( module, "increment: type=" + WfTypeStr.TTrafficReductionLimits_( limitType ) + ",counter=" + mCounters[typeIndex] );
   }
   
   // notify if this led to limit crossing
   NotifyIfLimitExceeded( limitType );
  }
  }
 }
 
 // this method assumes locking was done outer
 private void NotifyIfLimitExceeded( TTrafficReductionLimits limitType )
 {
  // Fires on every call while the counter is at or above the limit, so the callers decide how
  // often it runs. The timestamp uses local time, unlike the GMT interval checks.
  int typeIndex = limitType.FromEnumToInt();
  
  if( mCounters[typeIndex] >= mLimits[typeIndex] )
  {
   // traffic limit crossed... let the behavior mgr know
   long now = mTimeFactory.LocalTime();
   TrafficLimitExceeded limitCrossedNotif = new TrafficLimitExceeded( now, AdaptTrafficLimitType( limitType ) );
   mBehaviorMgr.Notify( limitCrossedNotif );
  }
 }
 
 /**
  * Each limit type without its own case, such as TRL_BEHAVIOR_LIMIT_CELL, is logged as an error
  * and reported as TTL_BW_CELL.
  */
 private TTrafficLimit AdaptTrafficLimitType( TTrafficReductionLimits typeIn )
 {
  TTrafficLimit typeOut = TTrafficLimit.TTL_BW_CELL;
  
  switch( typeIn )
  {
  case TRL_BW_LIMIT_CELL:
	  typeOut = TTrafficLimit.TTL_BW_CELL;
      break;
  case TRL_PACKET_LIMIT_CELL:
	  typeOut = TTrafficLimit.TTL_PACKET_CELL; 
	  break;
  case TRL_CACHE_FILE_LIMIT_CELL:
	  typeOut = TTrafficLimit.TTL_CACHE_DNLD_CELL;
	  break;
  case TRL_BW_LIMIT_WIFI:
	  typeOut = TTrafficLimit.TTL_BW_WIFI;
	  break;
  case TRL_PACKET_LIMIT_WIFI:
	  typeOut = TTrafficLimit.TTL_PACKET_WIFI;
	  break; 
  case TRL_CACHE_FILE_LIMIT_WIFI:
	  typeOut = TTrafficLimit.TTL_CACHE_DNLD_WIFI;
	  break;
  default:
	  if (WfLog.mLevel >= 1)
	  {
	   WfLog.Err( module, "Invalid enum value: " + WfTypeStr.TTrafficReductionLimits_( typeIn ) );
	  }  
	  typeOut = TTrafficLimit.TTL_BW_CELL;
	  break; 
  }
  
  return typeOut;
 }
 
 /**
  * Clears each counter in memory and saves each zero separately; a failed write is logged and the
  * loop continues. The reset day is then set to today, so ResetCountersIfNewDay does not fire
  * again until the day index grows.
  */
 public void ResetCounters()
 {
  synchronized( this )
  {
  for( int i=0; i<NUMBER_OF_TRL_VALUES; i++ )
  {
   mCounters[i] = 0;
   String name = WfTrafficReductionConfigStr.TypeIndexToValueName( i );
   try
   {
    mConfig.SetInt32( "/wefi/runtime/traffic_reduction/counters", name, 0 );
   }
   catch( WfException ex )
   {
    if( WfLog.mLevel >= 1 )
    {
     WfLog.Err( module, "reset counters: " + ex.toString() );
    }
   }
  }
  
  // store the new date into counters reset day
  mCountersResetDay = LocalTimeDay();
  try
  {
   mConfig.SetInt32( "/wefi/runtime/traffic_reduction/counters", "reset_day", mCountersResetDay );
  }
  catch( WfException ex )
  {
    if( WfLog.mLevel >= 1 )
    {
     WfLog.Err( module, "Failed to save counters after reset: " + ex.toString() );
    }
  }
  
  if (WfLog.mLevel >= 4)
  {
   WfLog.Debug( module, "Counters reset on day " + mCountersResetDay );
  }
  }
 }

 // NOTE: locking is NOT done at this method and therefore has to be done (synchronized(this)) outer
 private void ResetCountersIfNewDay()
 {
  // The check uses greater-than only, so after a clock moves back the stored day stays and resets
  // are skipped until the index passes it again. Java monitors are reentrant, so the nested
  // synchronized in ResetCounters is allowed under the caller's lock.
  if( LocalTimeDay() > mCountersResetDay )
  {
   // NOTE: LOCKING DONE INSIDE, NO DEADLOCK
   ResetCounters();
  }
 }
  
 /**
  * Whole days since the epoch in the time factory's local time; for example, 129,600,000 ms (1.5
  * days) gives 1.
  */
 private int LocalTimeDay()
 {
  return (int) (mTimeFactory.LocalTime() / ONE_DAY_MILLIS);
 }
}
