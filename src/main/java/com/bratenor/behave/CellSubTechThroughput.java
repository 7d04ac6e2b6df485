/*
 * Splits a connection's throughput and time by cellular sub-technology, with one
 * ThroughputCalculator per sub-technology int in a map. SetCellSubTech closes the running period
 * of the current sub-technology, adds its duration, and then switches. SetThroughput sends counter
 * samples to the current sub-technology's calculator, creating it on first use, and drops them
 * while the sub-technology is unknown. CopyResultsToCellSubTechDataMap pushes each calculator's
 * totals into the matching CellSubTechData entries that already exist. The file format is the
 * current sub-technology byte, a count byte, then one sub-technology byte and calculator data for
 * each entry.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import wefi.cl.CellSubTechData;

// Per cellular network subtech throughput calculation.
public class CellSubTechThroughput implements WfUnknownItf {  
	
	private static final String module = "BehaviorMgr";
	private HashMap<Integer, ThroughputCalculator> mCellSubTechThroughput;
	private TCellSubTech mCurrentCellSubTech = TCellSubTech.CST_UNKNOWN;
	/**
	 * 0 means no period has started, and no duration is added while it is 0. ToFile and FromFile
	 * neither write nor read this field, and ClearThroughput does not reset it.
	 */
	private long mCellSubTechStartTime;

    public static CellSubTechThroughput Create()
    {
    	CellSubTechThroughput self = new CellSubTechThroughput();
    	self.Construct();
        return self;
    }
	
	private CellSubTechThroughput() {
		
	}
	
	private void Construct()
	{		
        mCellSubTechThroughput = new HashMap<Integer, ThroughputCalculator>();
	}
	
	public void ToFile( WfBinFileWriter out ) throws IOException
	{
		byte currCellSubTechByte = (byte)mCurrentCellSubTech.FromEnumToInt();		
		// The count is written as one signed byte, and FromFile reads it back the same way.
		byte techCount = (byte)mCellSubTechThroughput.size();
		
        if ( WfLog.mLevel >= 5 ) {
        	WfLog.Noise(module, new StringBuilder("CellSubTechThroughput.ToFile, cur subtech=").append(currCellSubTechByte)
        			.append(", count=").append(techCount));
        }

        out.WriteInt8( currCellSubTechByte );
		out.WriteInt8( techCount );

		// HashMap order decides the order of entries in the file. FromFile rebuilds the map by
		// key, so that order has no effect on the result.
		WfHashMapIterator<Integer, ThroughputCalculator> iter = new WfHashMapIterator< Integer, ThroughputCalculator > ( mCellSubTechThroughput );		
		while ( iter.hasNext() )
	    {
	        Map.Entry<Integer, ThroughputCalculator> entry = iter.next();
	        Integer subtech = entry.getKey();
	        byte subtechByte = (byte)subtech.intValue();			
			out.WriteInt8( subtechByte );					
			ThroughputCalculator calculator = entry.getValue();
			calculator.ToFile( out );
	    }		
	}
	
	public void FromFile( WfBinFileReader in ) throws IOException {
		byte cellSubtechByte = in.ReadInt8();
		try {
			mCurrentCellSubTech = TCellSubTech.FromIntToEnum( cellSubtechByte );
		} catch ( WfException e ) {
			throw new IOException( "CellSubTechThroughput.FromFile: Bad current subtech value in measurement file: " + e.toString() );
		}
		
		int techCount = in.ReadInt8();
		
        if ( WfLog.mLevel >= 5 ) {
        	WfLog.Noise(module, new StringBuilder("CellSubTechThroughput.FromFile, subtech count=").append(techCount));
        }

        // Entries held before loading are dropped, so after loading only the file's
        // sub-technologies remain.
        mCellSubTechThroughput.clear();
		for ( short i = 0; i < techCount; i++ ) {
			byte subtechByte = in.ReadInt8();
	        Integer subtech = new Integer( subtechByte );
	        ThroughputCalculator calculator = ThroughputCalculator.Create();
	        calculator.FromFile( in );
	        mCellSubTechThroughput.put( subtech, calculator );
		}		
	}
	
	public void StartMeasuringThroughput() {
		ClearThroughput();		
	}

	/**
	 * The calculators stay in the map with their data reset. The current sub-technology becomes
	 * unknown, so SetThroughput logs an error until SetCellSubTech is called again.
	 */
	public void ClearThroughput() {
		WfHashMapIterator<Integer, ThroughputCalculator> iter = new WfHashMapIterator< Integer, ThroughputCalculator > ( mCellSubTechThroughput );		
		while ( iter.hasNext() )
	    {
	        Map.Entry<Integer, ThroughputCalculator> entry = iter.next();
	        ThroughputCalculator calculator = entry.getValue();
	        calculator.ClearThroughput();
	    }
		mCurrentCellSubTech = TCellSubTech.CST_UNKNOWN;
	}

	public void SetThroughput( long currTime, long currRx, long currTx, long prevTime, long prevRx, long prevTx ) {	
		ThroughputCalculator calculator = CurrentCellSubTechThroughputCalculator();					
		if ( calculator == null ) {
            if (WfLog.mLevel >= 1) {
            	WfLog.Err( module, "CellSubTechThroughput.SetThroughput: Failed to get throughput" );
            }
		} else {
			calculator.SetThroughput( currTime, currRx, currTx, prevTime, prevRx, prevTx );
		}
	}

	private ThroughputCalculator CurrentCellSubTechThroughputCalculator() {
		ThroughputCalculator calculator;				
		// While the current sub-technology is unknown, no calculator is returned or created.
		// SetThroughput then logs an error, and SetCellSubTech adds no duration.
		if ( mCurrentCellSubTech == TCellSubTech.CST_UNKNOWN ) {
			calculator = null;
		} else {							 
        	Integer currentCellSubTech = new Integer( mCurrentCellSubTech.FromEnumToInt() );
	        calculator = mCellSubTechThroughput.get( currentCellSubTech );
	        if ( calculator == null )
	        {
	            calculator = ThroughputCalculator.Create();
	            mCellSubTechThroughput.put( currentCellSubTech, calculator );
	        }
		}
		return calculator;
	}

	/**
	 * Closes the period of the previous subtech before switching. For example, start 1000 and
	 * timestamp 4000 add 3000 to the previous subtech. Nothing is added while the previous subtech
	 * or its start time is unknown.
	 */
	public void SetCellSubTech(TCellSubTech cellSubtech, long timestamp) {		
		ThroughputCalculator calculator = CurrentCellSubTechThroughputCalculator();
		if ( calculator != null && mCellSubTechStartTime != 0 ) {
            long cellSubTechPeriod = timestamp - mCellSubTechStartTime;
            // If the clock went backwards, for example start 5000 and timestamp 4000 giving -1000,
            // only a warning is logged. The new start time and sub-technology are still taken.
            if( cellSubTechPeriod >= 0 ) {
            	calculator.AddDuration( cellSubTechPeriod );	
            } else {
            	if ( WfLog.mLevel >= 2 ) {
            		WfLog.Warn( module, new StringBuilder("negative cell sub tech period: start=").append(mCellSubTechStartTime)
            				.append(", end=").append(timestamp) );
        	    }
            }
		}
		mCellSubTechStartTime = timestamp;
		mCurrentCellSubTech = cellSubtech;
	}
	
	/**
	 * Only calculators with a positive duration are copied, and only into entries the map already
	 * has. For a missing entry, an error is logged with the sub-technology's name. If the key does
	 * not convert to a known sub-technology, the raw number is logged instead. No entry is ever
	 * created here.
	 */
	public void CopyResultsToCellSubTechDataMap(HashMap<Integer, CellSubTechData> cellSubTechDataMap) {
		WfHashMapIterator<Integer, ThroughputCalculator> iter = new WfHashMapIterator< Integer, ThroughputCalculator > ( mCellSubTechThroughput );		
		while ( iter.hasNext() )
	    {
	        Map.Entry<Integer, ThroughputCalculator> entry = iter.next();			
			ThroughputCalculator calculator = entry.getValue();
			long duration = calculator.Duration();
			if ( duration > 0 ) {		
				Integer subtech = entry.getKey();
				CellSubTechData data = cellSubTechDataMap.get( subtech );
		        if ( data != null )
		        {
		        	data.setDuration( duration );
		        	data.setRx( calculator.Rx() );
		        	data.setTx( calculator.Tx() );
		        	data.setWAvgRxThrpt( calculator.WAvgRxThrpt() );
		        	data.setWAvgTxThrpt( calculator.WAvgTxThrpt() );
		        } else {
					try {
			            if (WfLog.mLevel >= 1) {
			            	WfLog.Err(module, new StringBuilder("Missing CellSubTechData entry for ")
			            		.append(WfEnumToString.CellSubTechStr(TCellSubTech.FromIntToEnum( subtech.intValue() ))));
			        	}
					} catch (WfException e) {
			            if (WfLog.mLevel >= 1) {
			                WfLog.Err(module, new StringBuilder("Unknown CellSubTechData value ").append(subtech.intValue()));
			            }
					}
				}
			}
	    }		
	}
}
