/*
 * Holds one event record as plain public fields and moves it between three forms: a fresh or reset
 * instance, a wefi.cl.EventReq for Hessian transfer, and a binary file record. FromFile and ToFile
 * use the same field order and widths, so a change to one must be made in the other. When a stored
 * record has no server time, FromFile derives it from the local time.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.types.hes.TRecType;

import java.io.IOException;

import wefi.cl.EventReq;

class Event implements StorageItemItf{

	/**
	 * Private, so instances come only from Create; fields start at their declared defaults, with
	 * connectionId at -1.
	 */
	private Event() {		
	}
	
	// context information
	public int recType;
	public long evTmLcl;
	public long evTmSrvr;
	public long connectionId = -1;
	
	public long duration;
	public long clVer;
	public long cnr;
	public String ssid = "";
	public int failReason;
	public int intParam1;
	public String strParam1 = WfStringUtils.NullString();

	public static Event Create(){
		Event self = new Event();
		return self;
	}

	/**
	 * Field-for-field copy; afterwards the two String fields refer to the same objects as in
	 * a_orig.
	 */
	public void Copy(Event a_orig){
		recType = a_orig.recType;
		evTmLcl = a_orig.evTmLcl;
		evTmSrvr = a_orig.evTmSrvr;
		connectionId = a_orig.connectionId;
		duration = a_orig.duration;
		clVer = a_orig.clVer;
		cnr = a_orig.cnr;
		ssid = a_orig.ssid;
		failReason = a_orig.failReason;
		intParam1 = a_orig.intParam1;
		strParam1 = a_orig.strParam1;
	}
	
	/**
	 * Returns every field to its start value, keeping only the given times, record type, client
	 * version and connection id; recType is stored as the enum's int form.
	 */
	public void Reset(long a_evTmLcl, long a_evTmSrvr, TRecType a_recType, long a_clVer, long a_connectionId){
		recType = a_recType.FromEnumToInt();
		evTmLcl = a_evTmLcl;
		evTmSrvr = a_evTmSrvr;
		connectionId = a_connectionId;
		duration = 0;
		clVer = a_clVer;
		cnr = 0;
		ssid = "";
		failReason = 0;
		intParam1 = 0;
		strParam1 = WfStringUtils.NullString();
	}
	
	public wefi.cl.EventReq ToHessian(){
		wefi.cl.EventReq hessianObj = new EventReq();
		hessianObj.setClVer(clVer);
		hessianObj.setCnr(cnr);
		// No Event field backs cnu, so the request always carries -1.
		hessianObj.setCnu(-1);
		hessianObj.setConnectionId(connectionId);
		hessianObj.setDuration(duration);
		hessianObj.setEvTmLcl(evTmLcl);
		hessianObj.setEvTmSrvr(evTmSrvr);
		hessianObj.setFailReason(failReason);
		hessianObj.setIntParam1(intParam1);
		hessianObj.setRecType(recType);
		hessianObj.setSsid(ssid);
		hessianObj.setStrParam1(strParam1);
		return hessianObj;
	}

	public void FromFile(WfBinFileReader a_file, long a_localMinusServer) throws IOException {
		recType = a_file.ReadInt32();
		evTmLcl = a_file.ReadInt64();
		evTmSrvr = a_file.ReadInt64();
		connectionId = a_file.ReadInt64();
		duration = a_file.ReadInt64();
		clVer = a_file.ReadInt64();
		cnr = a_file.ReadInt64();
		ssid = a_file.ReadUTF8();
		failReason = a_file.ReadInt32();
		intParam1 = a_file.ReadInt32();
		strParam1 = a_file.ReadUTF8();
		// A missing server time is rebuilt from the local one: evTmLcl 1000 with
		// a_localMinusServer 200 gives evTmSrvr 800. A positive stored server time, or a
		// non-positive local time, is kept as read.
		if (evTmSrvr <= 0 && evTmLcl > 0){
			evTmSrvr = evTmLcl - a_localMinusServer;
		}
	}

	public void ToFile(WfBinFileWriter a_file) throws IOException{
		a_file.WriteInt32(recType);
		a_file.WriteInt64(evTmLcl);
		a_file.WriteInt64(evTmSrvr);
		a_file.WriteInt64(connectionId);
		a_file.WriteInt64(duration);
		a_file.WriteInt64(clVer);
		a_file.WriteInt64(cnr);
		// A null ssid is replaced in the field itself, not only in what gets written.
		if (ssid == null){
			ssid = "";
		}
		a_file.WriteUTF8(ssid);
		a_file.WriteInt32(failReason);
		a_file.WriteInt32(intParam1);
		a_file.WriteUTF8(strParam1);
	}
}
