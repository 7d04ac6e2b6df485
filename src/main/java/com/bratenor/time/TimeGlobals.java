/*
 * Holds one process-wide TimeFactoryItf and formats times and intervals as text. SetFactory must
 * run before GetFactory or ShortTimestamp, which otherwise throw. For interval text,
 * AppendTimeInterval splits milliseconds into days, hours, minutes and seconds, and
 * AppendTimeItems writes them through AppendTimeElement, leaving out leading and trailing zero
 * units.
 */
package com.bratenor.time;

public class TimeGlobals
{
    /**
     * Static and shared by every caller; stays null until SetFactory runs.
     */
    static protected TimeFactoryItf  mFactory = null ;
    
    static public void SetFactory(TimeFactoryItf factory)
    {
        mFactory = factory ;
    }
    
    static public TimeFactoryItf GetFactory()
    {
        if(null != mFactory)
        {
            return mFactory ;
        }
        throw new NullPointerException("Time factory is null") ;
    }
    
    /**
     * Example: ("t=", 90061000) gives "t=90061000ms(1d1h1m1s)", with the raw count first and the
     * split form in parentheses.
     */
    static public String  TimeIntervalString(String strStart, long interval)
    {
        StringBuilder   sb = new StringBuilder(strStart);
        sb.append(interval).append("ms(") ;
        AppendTimeInterval(sb, interval);
        sb.append(')');
        return sb.toString();
    }
  
    /**
     * Like TimeIntervalString but without the raw millisecond count, e.g. ("", 3600000) gives
     * "1h".
     */
    static public String  ShortTimeIntervalString(String strStart, long interval)
    {
        StringBuilder   sb = new StringBuilder(strStart);
        AppendTimeInterval(sb, interval);
        return sb.toString();
    }
    static public String  ShortTimestamp(long when)
    {
        // Zero means an unset time and returns "never" without touching the factory.
        if(when == 0)
        {
            return "never" ;
        }
        TimeFactoryItf tf = GetFactory() ;
        String ts = tf.TimeString(when) ;
        // Keeps characters 11 to 18 of the factory string; a string shorter than 19 characters
        // makes substring throw.
        String time = ts.substring(11, 19) ;
        return time ;
    }
    static private void AppendTimeInterval(
        StringBuilder sb, 
        long interval)
    {
        // A negative interval gets a leading '-' and is then formatted by its magnitude.
        if(interval < 0)
        {
            sb.append('-') ;
            interval = -interval ;
        }
        // Trace for 90061000 ms: s=90061, secs=1; m=1501, mins=1; h=25, hours=1; days=1. Leftover
        // milliseconds are dropped by the integer division.
        long s = (interval / 1000) ;
        long secs = (s % 60) ;    // translated small interval into seconds 

        long m = (s / 60) ;
        long mins = (m % 60) ;    // translated small interval into minutes 

        long h = (m / 60) ;
        long hours = (h % 24) ;   // translated small interval into hours 

        long days = (h / 24) ;
        
        AppendTimeItems(sb, days, hours, mins, secs) ;
    }

    static private void AppendTimeItems(
        StringBuilder sb, 
        long days, long hours, long mins, long secs)
    {
        // baseLen marks where the units begin, so AppendTimeElement can tell whether a larger unit
        // was already written.
        int baseLen = sb.length() ;
        int daysOfs = AppendTimeElement(sb, baseLen, days, 'd') ;
        int hoursOfs = AppendTimeElement(sb, baseLen, hours, 'h') ;
        int minsOfs = AppendTimeElement(sb, baseLen, mins, 'm') ;
        sb.append(secs).append('s'); 
        // skip zeros 
        long nonZeros = days | hours | mins | secs ;
        if (nonZeros != 0) // an all-zero interval keeps "0s"
        {
            // Trailing zero units are cut from the smallest upward, stopping at the first nonzero
            // one; each offset is the length just after that unit. Trace for 3600000 ms: "1h0m0s"
            // is cut at minsOfs to "1h0m", then at hoursOfs to "1h". A zero in the middle, as in
            // "1h0m1s", stays.
            if(secs == 0)
            {
                // see if remove seconds chars
                sb.setLength(minsOfs) ; //remove seconds
                if(mins == 0)
                {
                    // see if remove minutes chars
                    sb.setLength(hoursOfs) ; //remove minutes
                    if(hours == 0)
                    {
                        // see if remove hours chars
                        sb.setLength(daysOfs) ; //remove hours
                    }
                }
            }
        }
    }
    static private int AppendTimeElement(
        StringBuilder sb, 
        int prevLen, 
        long value, char symbol)
    {
        // Writes the unit once it is positive or once any larger unit was written after prevLen,
        // so leading zeros are skipped but inner zeros are kept.
        if(sb.length() > prevLen || value > 0)
        {
            sb.append(value).append(symbol) ;
        }
        return sb.length() ;
    }
}
