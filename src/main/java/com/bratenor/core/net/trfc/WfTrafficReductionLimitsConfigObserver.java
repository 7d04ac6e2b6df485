/*
 * Turns each value the inherited configuration observer reports into a traffic reduction limit:
 * Create passes the target to Init, and SetConfigValue forwards each value to SetLimit.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.xcpt.WfException;

public class WfTrafficReductionLimitsConfigObserver extends WfTrafficReductionConfigObserver
{
 public static WfTrafficReductionLimitsConfigObserver Create( WfTrafficReduction trafficReduction ) throws WfException
 {
  WfTrafficReductionLimitsConfigObserver self = new WfTrafficReductionLimitsConfigObserver();
  self.Init( trafficReduction );
  return self;
 }
 
 @Override
 protected void SetConfigValue( TTrafficReductionLimits type, int value )
 {
  mTrafficReduction.SetLimit( type, value );
 }
}
