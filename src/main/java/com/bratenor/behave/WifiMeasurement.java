/*
 * Extends the shared connection measurement with the state of one Wi-Fi connection: whether and
 * since when it is connected, the current cnr, BSSID and SSID, plus timing and status fields.
 * Initialize clears timing state for every session kind but resets identity and status fields only
 * for a non-virtual session. SetConnected and OnCnrChange update the live state. ToHessian builds
 * the WifiSession sent out. ToFile and FromFile store these fields after the base-class fields, in
 * one matching order.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TActiveModeType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

import wefi.cl.ConnSession;
import wefi.cl.WeFiHesConv;
import wefi.cl.WifiSession;

class WifiMeasurement extends ConnMeasurement {
	private boolean connected;
	private long connectedTime;
	private long cnr;
	private Bssid bssid;
	private Ssid ssid;
	public long totalConnTm;
	public long apConnTm;
	public int connDev;
	public long	connDevMask;
	public byte profileStatus;
	public	boolean internetFailure;
	public	TActiveModeType	activeMode;
 	public	boolean	internetFailureReported;
	
	/**
	 * The constructor is private, so Create is the only way to get an instance, and zeroBssid is
	 * therefore set before any ToHessian call uses it.
	 */
	private static Bssid zeroBssid;

	public static WifiMeasurement Create () { 
		if (zeroBssid == null) {
			zeroBssid =	new	Bssid();
		} 

		WifiMeasurement self = new WifiMeasurement (); 
		return self;
	}
	
	private WifiMeasurement() {
		activeMode	= TActiveModeType.AMT_UNKNOWN;
	}

	public void Initialize (TVirtualSession i_VirtualSession) {
		super.Initialize(i_VirtualSession);

		// For a virtual session, cnr, BSSID, SSID, the status fields and both failure flags keep
		// their earlier values.
		if (i_VirtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION) {
			cnr = 0;
			bssid = null;
			ssid = null;
			profileStatus = (byte) TProfileStatus.PFS_UNKNOWN.FromEnumToInt();
			activeMode = TActiveModeType.AMT_UNKNOWN;
			internetFailure	= false;
		    connDev	= -1;
			connDevMask	= 0;
		    internetFailureReported = false;
		}
		// These fields are reset for every session kind, with the timestamps and durations set to
		// -1 rather than 0.
		connected =	false;
		connectedTime =	-1;
		totalConnTm	= -1; 
		apConnTm = -1;
	}

	public WifiMeasurement Copy (WifiMeasurement i_Other) { 
		connected =	i_Other.connected;
		connectedTime =	i_Other.connectedTime;
		cnr	= i_Other.cnr;
		// BSSID and SSID are taken through their Duplicate methods instead of by reference; the
		// base-class fields are copied last.
		CopyBssid (i_Other);
		CopySsid (i_Other);
		totalConnTm	= i_Other.totalConnTm;
		apConnTm = i_Other.apConnTm;
		connDev	= i_Other.connDev;
		connDevMask	= i_Other.connDevMask;
		profileStatus =	i_Other.profileStatus;
		internetFailure	= i_Other.internetFailure;
 		activeMode	= i_Other.activeMode;
 	    internetFailureReported	= i_Other.internetFailureReported;
		super.Copy (i_Other);
	    return this;
	}

	private void CopyBssid (WifiMeasurement i_Other) {
		if (i_Other.bssid == null) {
			bssid = null;
		} else {
			Bssid other = i_Other.bssid;
			bssid = other.Duplicate ();
		}
	}

	private void CopySsid (WifiMeasurement i_Other) {
		if (i_Other.ssid == null) {
			ssid = null;
		} else {
			Ssid other = i_Other.ssid;
			ssid = other.Duplicate ();
		}
	}

	public void SetConnected (long i_TimeStamp, long i_Cnr, Bssid i_Bssid, Ssid i_SSId) {
		// Only the first call after a reset sets connectedTime, so repeated calls keep the
		// original start while overwriting cnr, BSSID and SSID by reference.
		if (!connected)
			connectedTime =	i_TimeStamp;
		connected = true;
		cnr	= i_Cnr;	
		bssid =	i_Bssid;
		ssid = i_SSId;
	}

	public long GetCnr () {
		return cnr;
	}

	public Bssid GetBssid () { 
		return bssid;	
	}
	public Ssid GetSsid () {
		return ssid;	
	}

	public long GetConnectedTimestamp () { 
		return connectedTime; 
	}

	public void OnCnrChange (long i_NewCnr,	Bssid i_NewBssid ) { 
		// Sets connected without setting connectedTime, so connectedTime stays -1 if SetConnected
		// was never called since Initialize.
		connected = true;
		cnr	= i_NewCnr;
		bssid =	i_NewBssid;
	}
	
	public WifiSession ToHessian () {
		WifiSession hessianObj = new WifiSession ();

		ConnSession conn = hessianObj;
		super.ToHessian(conn);

		hessianObj.setActiveMode ((byte)activeMode.FromEnumToInt());
		hessianObj.setConnDev (connDev);
		// The bitmask is sent only when connDev is positive; 0 or the initial -1 sends 0.
		hessianObj.setConnDevBitmask (connDev > 0 ? connDevMask : 0);
		hessianObj.setTotalConnTm (totalConnTm);
		hessianObj.setCnr (cnr);
		hessianObj.setBssid (WeFiHesConv.HessianValue( bssid == null ? zeroBssid : bssid ));

		return hessianObj;
	}

	public boolean IsConnected () {
		return connected;
	}

	public void FromFile (WfBinFileReader o_In, long i_LocalMinusServer) throws IOException {
		// Reads must follow ToFile's write order exactly, base fields first; i_LocalMinusServer is
		// only passed to the base class.
		super.FromFile (o_In, i_LocalMinusServer);
		connected 			= o_In.ReadBoolean ();
		connectedTime 		= o_In.ReadInt64 ();
		cnr 	 			= o_In.ReadInt64 ();
		ReadBssid (o_In); 
		ReadSsid (o_In);
		totalConnTm 		= o_In.ReadInt64 ();
		apConnTm 			= o_In.ReadInt64 ();
		connDev 			= o_In.ReadInt32 ();
		connDevMask 		= o_In.ReadInt64 ();
		profileStatus 		= o_In.ReadInt8 ();
		internetFailure 	= o_In.ReadBoolean ();
		byte h;

		// An active-mode byte that does not map to an enum value becomes an IOException, so the
		// load fails instead of leaving activeMode stale.
		h 					= o_In.ReadInt8();
		try {
			activeMode 			= TActiveModeType.FromIntToEnum(h);
		} catch (Exception e) {
			String	s =	e.toString ();
			throw new	IOException("Illegal enum values read from file: " + s);
		}
	}

	private void ReadBssid (WfBinFileReader file) throws IOException {
		// ReadInt8 yields a signed byte, so the 0xff that WriteBssid writes for a null BSSID reads
		// back as -1.
		int len = file.ReadInt8 ();
		// a length of -1 marks a missing BSSID
		if (len == -1)
			bssid =	null;
		else {
			// Only a 6-byte BSSID is accepted; any other length fails the whole read.
			if (len	!= 6)
				throw new IOException ("BSSID length is not 6");
			byte raw[] = new byte[6];
			file.Read (raw, 0, len);
			bssid =	new Bssid (raw, len);
		}
	}

	private void ReadSsid (WfBinFileReader file) throws IOException {
		int len = file.ReadInt8 ();
		// a length of -1 marks a missing SSID
		if (len == -1)
			ssid = null;
		else {
			// Lengths 0 to 32 are accepted. The buffer is always 32 bytes with only the first len
			// filled, and len tells Ssid how many bytes are valid.
			if (len	< 0	|| len > 32)
				throw new IOException("Found SSID with illegal length");
			byte raw[] = new byte[32];
			file.Read (raw, 0, len);
			ssid = new Ssid (raw, len); 
		}
	}

	/**
	 * internetFailureReported is neither written here nor read in FromFile, so it keeps its
	 * in-memory value across a save and load.
	 */
	public void	ToFile (WfBinFileWriter	o_Out) throws IOException {
		super.ToFile (o_Out);
		o_Out.WriteBoolean (connected);
		o_Out.WriteInt64 (connectedTime);
		o_Out.WriteInt64 (cnr);
		WriteBssid (o_Out);
		WriteSsid (o_Out);
		o_Out.WriteInt64 (totalConnTm);
		o_Out.WriteInt64 (apConnTm);
		o_Out.WriteInt32 (connDev);
		o_Out.WriteInt64 (connDevMask);
		o_Out.WriteInt8 (profileStatus);
		o_Out.WriteBoolean (internetFailure);
		o_Out.WriteInt8 ((byte)activeMode.FromEnumToInt());
	}
	
	public TProfileStatus ProfileStatus() {
		TProfileStatus	profile;
		try {
			// A stored byte with no matching status maps to PFS_UNKNOWN instead of throwing.
			profile	= TProfileStatus.FromIntToEnum(profileStatus);
		}
		catch (WfException i_e) {
			profile	= TProfileStatus.PFS_UNKNOWN;
		}
		return profile;
	}

	private void WriteBssid (WfBinFileWriter file) throws IOException {
		// Writes a length byte followed by the bytes; 0xff marks a null BSSID, and ReadBssid reads
		// it as -1.
		if (bssid == null) 
			file.WriteInt8 ((byte)0xff);
		else {
			file.WriteInt8 ((byte)bssid.Length());
			file.Write (bssid.Value(),0, bssid.Length());				
		}
	}

	private void WriteSsid (WfBinFileWriter file) throws IOException {
		// Same layout as WriteBssid; ReadSsid accepts at most 32 bytes.
		if (ssid == null) 
			file.WriteInt8 ((byte)0xff);
		else {
			file.WriteInt8 ((byte)ssid.Length());
			file.Write (ssid.Value(), 0, ssid.Length());				
		}
	}


}
