package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

import wefi.cl.BaseSession;
import wefi.cl.CnrScan;
import wefi.cl.ConnSession;
import wefi.cl.NetQuality;

// Data contributing towards connection quality calculation
public abstract class ConnMeasurement extends MsrBase
{
	public int bw;				// Estimated BW or negative if not avail

	public int startRssi;  // RSSI when connection started
    public int minRssi;    // minimum RSSI during connection
    public int curRssi;    // RSSI last read
    public boolean ignoreThis; // Ignore this measurement for now

	public int latency;		// Current est latency or negative if not avail
	public int wAvgLatency;	// Average weighted latency
	
	public long rx;			// Rx so far this session or negative if unavail
	public long tx;			// Tx
	public long wefiRx;     // WeFi Rx so far this session
	public long wefiTx;     // WeFi Tx

	public byte disconnectReason; // Disconnect reason
	public byte inetState; 		// Internet connectivity state

    public double mCapex;
    public double mOpex;   // operator opex
    private int opnNetworkId;

    public double capexTrafficCost;
    public double opexTrafficCost;

	// True when Internet is connected
    private boolean mInetConnected;

    // Latest time in mSec that is considered connected in case session hasn't been explicitly stopped externally
	private long mLatestTime;
	
	private boolean mVirtual; // if a virtual connection

	public short connectedGrade; // Connected AP grade or negative if not connected
	
	public long maxRxThrpt;			// Max Rx throughput calculated during this connection
	public long maxTxThrpt;			// Max Tx throughput calculated during this connection
	public long wAvgRxThrpt;		// Weighted average throughput calculated during this connection
	public long wAvgTxThrpt;		// Weighted average throughput calculated during this connection
	
	public TServerTalkStatus serverTalkStatus;  // status regarding talk with server

	public CnrScan bestGradeCnr;		// Best CNR of the best grade seen during the connection
	public CnrScan bestCandidateGradeCnr;	// Best CNR of the best candidate grade
	
    protected void Initialize( TVirtualSession virtualSession ) {
    	super.Initialize( virtualSession );

        mVirtual = ( virtualSession == TVirtualSession.VS_VIRTUAL_SESSION );

        // Virtual sessions keep their operator costs, network id and inetState, for example values
        // taken over by Copy.
        if ( !mVirtual )
        {
            mCapex = -1;       // operator capex
            mOpex = -1;  // operator opex
            opnNetworkId = -1;  // operator network id
            inetState = (byte) TInetState.INS_UNKNOWN.FromEnumToInt();
        }

        bw = -1;
        latency = -1;
        wAvgLatency = -1;
        rx = -1;
        tx = -1;
        wefiRx = -1;
        wefiTx = -1;
        disconnectReason = (byte) TDisconnectReason.DSR_UNKNOWN.FromEnumToInt();
        connectedGrade = -1;
        ignoreThis = false;

        capexTrafficCost = -1;
        opexTrafficCost = -1;

        maxRxThrpt = -1;
        maxTxThrpt = -1;
        wAvgRxThrpt = -1;
        wAvgTxThrpt = -1;
        
        serverTalkStatus = TServerTalkStatus.STS_NOT_STARTED_YET;

        bestGradeCnr = null;
        bestCandidateGradeCnr = null;

        startRssi = -1;
        minRssi = -1;
        curRssi = -1;

        // Long.MAX_VALUE means no deadline, so BeyondLatestTime stays false until
        // SetMaxDurationMilli is called.
        mLatestTime = Long.MAX_VALUE;

        mInetConnected = false;


    }

    protected ConnMeasurement()
    {
    }

    protected void Copy( ConnMeasurement other )
    {
        MsrBase base = (MsrBase)other;
        super.Copy( base );
        bw = other.bw;
        startRssi = other.startRssi;
        minRssi = other.minRssi;
        curRssi = other.curRssi;

        latency = other.latency;
        wAvgLatency = other.wAvgLatency;
        rx = other.rx;
        tx = other.tx;
        wefiRx = other.wefiRx;
        wefiTx = other.wefiTx;
        disconnectReason = other.disconnectReason;
        inetState = other.inetState;
        connectedGrade = other.connectedGrade;
        ignoreThis = other.ignoreThis;
        mVirtual = other.mVirtual;
        mCapex = other.mCapex;
        mOpex = other.mOpex;
        opnNetworkId = other.opnNetworkId;

        capexTrafficCost = other.capexTrafficCost;
        opexTrafficCost = other.opexTrafficCost;

        maxRxThrpt = other.maxRxThrpt;
        maxTxThrpt = other.maxTxThrpt;
        wAvgRxThrpt = other.wAvgRxThrpt;
        wAvgTxThrpt = other.wAvgTxThrpt;
        
        serverTalkStatus = other.serverTalkStatus;

        // The CnrScan objects are shared by reference, so changing one through its setters shows
        // in both measurements.
        bestGradeCnr = other.bestGradeCnr;
        bestCandidateGradeCnr = other.bestCandidateGradeCnr;

        mLatestTime = other.mLatestTime;

        mInetConnected = other.mInetConnected;
    }

    // Convert to Hessian object
    protected void ToHessian( ConnSession hessianObj )
    {
        BaseSession base = hessianObj;
        super.ToHessian( base );

        NetQuality netQuality = BehaveUtils.CreateNetQuality(bw, 
        		startRssi, minRssi, curRssi, latency, wAvgLatency, maxRxThrpt, maxTxThrpt, wAvgRxThrpt, wAvgTxThrpt );
        hessianObj.setRx( rx );
        hessianObj.setTx( tx );
        hessianObj.setWefiRx( wefiRx );
        hessianObj.setWefiTx( wefiTx );
        hessianObj.setDisconnectReason( disconnectReason );
        hessianObj.setInetState( inetState );
        // mCapex and mOpex are not sent; only the traffic costs and the network id are.
        hessianObj.setQuality( netQuality );
        hessianObj.setConnectedGrade( connectedGrade );
        hessianObj.setOpnNetworkId( opnNetworkId );
        hessianObj.setCapexTrafficCost( capexTrafficCost );
        hessianObj.setOpexTrafficCost( opexTrafficCost );
        hessianObj.setServerTalkStatus((byte)serverTalkStatus.FromEnumToInt());
        hessianObj.setBestGradeCnr( bestGradeCnr );
        hessianObj.setBestCandidateGradeCnr( bestCandidateGradeCnr );   
        
    }

    // Store onto a file stream
    public void ToFile( WfBinFileWriter out ) throws IOException
    {
        super.ToFile( out );

        out.WriteInt32( bw );
        out.WriteInt32( startRssi );
        out.WriteInt32( minRssi );
        out.WriteInt32( curRssi );
        out.WriteInt32( latency );
        out.WriteInt32( wAvgLatency );
        out.WriteInt64( rx );
        out.WriteInt64( tx );
        out.WriteInt64( wefiRx );
        out.WriteInt64( wefiTx );
        out.WriteInt8( disconnectReason );
        out.WriteInt8( inetState );
        out.WriteInt16( connectedGrade );
        out.WriteBoolean( ignoreThis );
        out.WriteBoolean( mVirtual );

        out.WriteDouble( mCapex );
        out.WriteDouble( mOpex );
        out.WriteInt32( opnNetworkId );

        out.WriteDouble( capexTrafficCost );
        out.WriteDouble( opexTrafficCost );
        
        out.WriteInt64( maxRxThrpt );
        out.WriteInt64( maxTxThrpt );
        out.WriteInt64( wAvgRxThrpt );
        out.WriteInt64( wAvgTxThrpt );
        
        out.WriteInt8( (byte) serverTalkStatus.FromEnumToInt() );

        BehaveUtils.WriteCnrScan( out, bestGradeCnr );
        BehaveUtils.WriteCnrScan( out, bestCandidateGradeCnr );
    }

    // Load from a file stream
    public void FromFile( WfBinFileReader in, long localMinusServer ) throws IOException
    {
        super.FromFile( in, localMinusServer );

        bw = in.ReadInt32();
        startRssi = in.ReadInt32();
        minRssi = in.ReadInt32();
        curRssi = in.ReadInt32();
        latency = in.ReadInt32();
        wAvgLatency = in.ReadInt32();
        rx = in.ReadInt64();
        tx = in.ReadInt64();
        wefiRx = in.ReadInt64();
        wefiTx = in.ReadInt64();
        disconnectReason = in.ReadInt8();
        inetState = in.ReadInt8();
        connectedGrade = in.ReadInt16();
        ignoreThis = in.ReadBoolean();
        mVirtual = in.ReadBoolean();

        mCapex = in.ReadDouble();
        mOpex = in.ReadDouble();
        opnNetworkId = in.ReadInt32();

        capexTrafficCost = in.ReadDouble();
        opexTrafficCost = in.ReadDouble();

        maxRxThrpt = in.ReadInt64();
        maxTxThrpt = in.ReadInt64();
        wAvgRxThrpt = in.ReadInt64();
        wAvgTxThrpt = in.ReadInt64();
        
        // Kept as a raw int and converted only after the CNR scans are read, so every field in
        // ToFile order is consumed before the enum check can throw.
        int serverTalkStatusInt = in.ReadInt8();

        bestGradeCnr = BehaveUtils.ReadCnrScan( in );
        bestCandidateGradeCnr = BehaveUtils.ReadCnrScan( in );

        try {
        	serverTalkStatus = TServerTalkStatus.FromIntToEnum( serverTalkStatusInt );
        } catch ( WfException e ) {
        	throw new IOException( "Bad value in measurement file: " + e.toString() );
        }
    }

    // Ensure the current connection isn't seen as connected after that time period in case session isn't explicitly stopped externally
    public void SetMaxDurationMilli( long maxDuration )
    {
        // The deadline is relative to crTmLcl. For example, crTmLcl 10000 and maxDuration 60000
        // give 70000, and BeyondLatestTime(70000) is already true because it uses >=.
        mLatestTime = crTmLcl + maxDuration;

    }
    public long GetLatestTime()
    {
        return mLatestTime;
    }

    public boolean BeyondLatestTime( long currentTime )
    {
        return ( currentTime >= mLatestTime );
    }

    public void SetInetConnected( boolean inetConnected )
    {
        mInetConnected = inetConnected;
    }

    public boolean InetConnected()
    {
        return mInetConnected;
    }

    public void SetOpnParams( double capex, double opex, int opnNetworkId )
    {
        mCapex = capex;
        mOpex = opex;
        this.opnNetworkId = opnNetworkId;
    }

    static final int MIN_VALID_RSSI = -120;

    /**
     * curRssi always takes the reading. minRssi ignores readings below -120 and treats -1 as
     * unset. Readings of -80, -95 and -130 leave minRssi at -95.
     */
    public void SetCurrentRssi( final int rssi )
    {
        this.curRssi = rssi;
        if ( rssi >= MIN_VALID_RSSI ) {
            // Handling min RSSI even if not yet connected
            if ( this.minRssi == -1 )
                this.minRssi = rssi;
            else if ( rssi < this.minRssi ) {
                this.minRssi = rssi;
            }
        }
    }

    public void SetStartRssi( final int rssi )
    {
        this.startRssi = rssi;

        // Also counts the start reading toward curRssi and minRssi.
        SetCurrentRssi( rssi );
    }
}
