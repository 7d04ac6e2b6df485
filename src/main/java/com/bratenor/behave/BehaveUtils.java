/*
 * Converts CellData, WimaxData, CellSubTechData and CnrScan to and from a binary stream through
 * WfBinFileWriter and WfBinFileReader, and builds field-by-field copies of them. Each single
 * object is written as a boolean presence flag followed by its fields. Each list or map is written
 * as an Int32 count (-1 for null) followed by its items. A reader must consume fields in exactly
 * the order its matching writer produced them, since the stream carries no field tags or lengths
 * beyond these counts. Two Create helpers build NetQuality and WifiData objects from raw values.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.util.WfHashMapIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import wefi.cl.CellData;
import wefi.cl.CellSubTechData;
import wefi.cl.CnrScan;
import wefi.cl.NetQuality;
import wefi.cl.WeFiHesConv;
import wefi.cl.WifiData;
import wefi.cl.WimaxData;

public class BehaveUtils {

	/**
	 * Number of BSSID bytes stored for each CnrScan; the writer always takes the first six bytes
	 * of getBssid, and the reader fails unless six bytes arrive.
	 */
	final static int BSSID_LEN = 6;
	/**
	 * Upper bound on the SSID length accepted by ReadCnrScan, and the size of its SSID buffer; a
	 * stored length of 33 is rejected with an IOException.
	 */
	final static int MAX_SSID_LEN = 32;
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static CellData CopyCellData(CellData src) {
		// Null input gives null; otherwise a new CellData receives, through its setters, every
		// value that WriteCellData stores.
		CellData clone = null;
		if (null != src) {
			clone = new CellData();
			clone.setApn(src.getApn());
			clone.setCellId(src.getCellId());
			clone.setLac(src.getLac());
			clone.setNetworkType(src.getNetworkType());
			clone.setSignal(src.getSignal());
			clone.setQualityGrade(src.getQualityGrade());
			clone.setPlmn(src.getPlmn());
			clone.setCellDataState(src.getCellDataState());
			clone.setCellAround(src.getCellAround());
		}
		return clone;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Write/Read utils
	///////////////////////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void WriteCellData(WfBinFileWriter out, CellData cellData) throws IOException {
		// The flag goes first so ReadCellData can tell a null object from one with fields; for
		// null, only the flag is written.
		boolean hasValue = (null != cellData);
		out.WriteBoolean(hasValue);
		if (hasValue) {
			final String apn = cellData.getApn();
			final String cellId = cellData.getCellId();
			final String lac = cellData.getLac();
			final int networkType = cellData.getNetworkType();
			final int signal = cellData.getSignal();
			final int qualityGrade = cellData.getQualityGrade();
			final int plmn = cellData.getPlmn();
			final byte cellDataState = cellData.getCellDataState();
			final byte cellAround = cellData.getCellAround();
			// This order is the wire format: ReadCellData reads three strings, four Int32s and two
			// Int8s in exactly this sequence, so any change must be made on both sides.
			out.WriteUTF8(apn);
			out.WriteUTF8(cellId);
			out.WriteUTF8(lac);
			out.WriteInt32(networkType);
			out.WriteInt32(signal);
			out.WriteInt32(qualityGrade);
			out.WriteInt32(plmn);
			out.WriteInt8(cellDataState);
			out.WriteInt8(cellAround);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static CellData ReadCellData(WfBinFileReader in) throws IOException {
		CellData cellData = null;
		// A false flag means the writer had null and no further bytes belong to this record, so
		// null is returned without reading on.
		boolean hasValue = in.ReadBoolean();
		if (hasValue) {
			final String apn = in.ReadUTF8();
			final String cellId = in.ReadUTF8();
			final String lac = in.ReadUTF8();
			final int networkType = in.ReadInt32();
			final int signal = in.ReadInt32();
			final int qualityGrade = in.ReadInt32();
			final int plmn = in.ReadInt32();
			final byte cellDataState = in.ReadInt8();
			final byte cellAround = in.ReadInt8();

			// The object is built only after every field has been read, so an IOException partway
			// through returns nothing rather than a half-filled CellData.
			cellData = new CellData();
			cellData.setApn(apn);
			cellData.setCellId(cellId);
			cellData.setLac(lac);
			cellData.setNetworkType(networkType);
			cellData.setSignal(signal);
			cellData.setQualityGrade(qualityGrade);
			cellData.setPlmn(plmn);
			cellData.setCellDataState(cellDataState);
			cellData.setCellAround(cellAround);
		}
		return cellData;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static WimaxData CopyWimaxData(WimaxData src) {
		// Null input gives null; otherwise the new object receives bsid, nap, nsp and state from
		// the source.
		WimaxData clone = (null == src)? null : new WimaxData();
		if (null != src) {
			clone.setBsid(src.getBsid());
			clone.setNap(src.getNap());
			clone.setNsp(src.getNsp());
			clone.setWimaxState(src.getWimaxState());
		}
		return clone;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void WriteWimaxData(WfBinFileWriter out, WimaxData wimaxData) throws IOException {
		boolean hasValue = (null != wimaxData);
		out.WriteBoolean(hasValue);
		if (hasValue) {
			// Stored as bsid, nsp, nap and then a one-byte state; ReadWimaxData reads back in this
			// same sequence.
			out.WriteInt32(wimaxData.getBsid());
			out.WriteInt32(wimaxData.getNsp());
			out.WriteInt32(wimaxData.getNap());
			out.WriteInt8(wimaxData.getWimaxState());
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static WimaxData ReadWimaxData(WfBinFileReader in) throws IOException {
		WimaxData wimaxData = null;
		boolean hasValue = in.ReadBoolean();
		if (hasValue) {
			final int bsid = in.ReadInt32();
			final int nsp = in.ReadInt32();
			final int nap = in.ReadInt32();
			final byte wimaxState = in.ReadInt8();
			wimaxData = new WimaxData();
			wimaxData.setBsid(bsid);
			wimaxData.setNsp(nsp);
			wimaxData.setNap(nap);
			wimaxData.setWimaxState(wimaxState);
		}
		return wimaxData;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public static void WriteCnrScan(WfBinFileWriter out, CnrScan ap) throws IOException {
		boolean hasValue = (null != ap);
		out.WriteBoolean(hasValue);
		if (hasValue) {
			// bssid
			final byte[] bssid = ap.getBssid();
			// Always writes exactly BSSID_LEN bytes from offset 0, matching the fixed-size read in
			// ReadCnrScan.
			out.Write(bssid, 0, BSSID_LEN);

			// ssid
			final byte[] ssid = ap.getSsid();
			// The SSID is stored as a one-byte length followed by that many bytes; ReadCnrScan
			// accepts only lengths 0 through MAX_SSID_LEN.
			final byte ssidLen = (byte) ssid.length;
			out.WriteInt8(ssidLen);
			out.Write(ssid, 0, ssidLen);

			// The remaining fields follow in a fixed order mirrored by ReadCnrScan: Int8, Int8,
			// Int64, three Int8s, Int32, Int8, Int32, Int8, then three Int32s.
			out.WriteInt8((byte) ap.getAccessibility());
			out.WriteInt8(ap.getCategory());
			out.WriteInt64(ap.getCnr());
			out.WriteInt8(ap.getEncType());
			out.WriteInt8(ap.getIsCandidate());
			out.WriteInt8(ap.getProfileStatus());
			out.WriteInt32(ap.getQualityGrade());
			out.WriteInt8(ap.getServiceType());
			out.WriteInt32(ap.getSignal());
			out.WriteInt8(ap.getAffinityType());
			out.WriteInt32(ap.getOpnNetworkId());
			out.WriteInt32(ap.getNumConnFailure());
			out.WriteInt32(ap.getNumInetFailure());
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static CellSubTechData ReadCellSubTechData(WfBinFileReader in) throws IOException {
		CellSubTechData data = null;
		// Mirrors WriteCellSubTechData: the flag, then an Int32 sub-technology, an Int64 duration,
		// an Int8 signal and four Int64 values.
		boolean hasValue = in.ReadBoolean();
		if (hasValue) {
			final int celSubTech = in.ReadInt32();
			final long duration = in.ReadInt64();
			final byte signal = in.ReadInt8();
			final long rx = in.ReadInt64();
			final long tx = in.ReadInt64();
			final long wAvgRxThrpt = in.ReadInt64();
			final long wAvgTxThrpt = in.ReadInt64();

			data = new CellSubTechData();
			data.setCellSubTech(celSubTech);
			data.setDuration(duration);
			data.setSignal(signal);
			data.setRx(rx);
			data.setTx(tx);
			data.setWAvgRxThrpt(wAvgRxThrpt);
			data.setWAvgTxThrpt(wAvgTxThrpt);
		}
		return data;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static CellSubTechData CopyCellSubTechData(CellSubTechData src) {
		// Null gives null; CopyCellSubTechDataMap calls this for each value, so a null value in
		// the source map stays null in the copy.
		CellSubTechData clone = null;
		if (null != src) {
			clone = new CellSubTechData();
			clone.setCellSubTech(src.getCellSubTech());
			clone.setDuration(src.getDuration());
			clone.setSignal(src.getSignal());
			clone.setRx(src.getRx());
			clone.setTx(src.getTx());
			clone.setWAvgRxThrpt(src.getWAvgRxThrpt());
			clone.setWAvgTxThrpt(src.getWAvgTxThrpt());
		}
		return clone;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static HashMap<Integer ,CellSubTechData>	CopyCellSubTechDataMap (HashMap<Integer ,CellSubTechData>	src)	{
		HashMap<Integer ,CellSubTechData>	clone = null;
		
		// Keys are reused as they are and each value is copied with CopyCellSubTechData; a null
		// source map gives null, and an empty one gives an empty map.
		if (null != src)	{
			final int size = src.size();
			clone = new HashMap<Integer, CellSubTechData>(size);
			WfHashMapIterator<Integer, CellSubTechData> iter = new WfHashMapIterator<Integer, CellSubTechData>(src);
			while (iter.hasNext()) {
				java.util.Map.Entry<Integer, CellSubTechData> entry = iter.next();
				final CellSubTechData srcData = entry.getValue();
				final CellSubTechData cloneData = CopyCellSubTechData(srcData);
				clone.put(entry.getKey(), cloneData);
			}
		}
		return clone;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void WriteCellSubTechDataMap (WfBinFileWriter out, HashMap<Integer, CellSubTechData> dataMap) throws IOException {
		// A count of -1 marks a null map, so ReadCellSubTechDataMap can return null instead of an
		// empty map.
		int size = -1;
		if (null == dataMap) {
			out.WriteInt32(size);
		}
		else {
			size = dataMap.size();
			out.WriteInt32(size);
			// Only values are written, not keys: ReadCellSubTechDataMap rebuilds each key from the
			// value's getCellSubTech, so an entry comes back under its sub-technology number
			// whatever its key was here.
			WfHashMapIterator<Integer, CellSubTechData> iter = new WfHashMapIterator<Integer, CellSubTechData>(dataMap);
			while (iter.hasNext()) {
				java.util.Map.Entry<Integer, CellSubTechData> entry = iter.next();
				final CellSubTechData data = entry.getValue();
				WriteCellSubTechData(out, data);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static HashMap<Integer, CellSubTechData> ReadCellSubTechDataMap (WfBinFileReader in) throws IOException {
		HashMap<Integer, CellSubTechData> map = null;

		// Any negative count gives null, and 0 gives an empty map; for a count of 3 with one null
		// record, three records are consumed and the map holds two entries.
		final int size = in.ReadInt32();
		if (0 <= size) {
			map = new HashMap<Integer, CellSubTechData>(size);
			for (int i = 0; i < size; ++i) {
				final CellSubTechData data = ReadCellSubTechData(in);
				// A record written from a null value carries only its flag, so it is skipped but
				// still counts toward size; two records with the same sub-technology leave only
				// the later one.
				if (null == data) {
					continue;
				}
				final int celSubTech = data.getCellSubTech();
				final Integer subtech = new Integer(celSubTech);
				map.put(subtech, data);
			}
		}
		return map;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static NetQuality CreateNetQuality (
			int bw, int rssi, int minRssi, int curRssi, int latency, int wAvgLatency, long maxRxThrpt, long maxTxThrpt, long wAvgRxThrpt, long wAvgTxThrpt
		) {
		// Returns null only when every checked value is -1, which marks "no measurement".
		// wAvgLatency is checked as well: with all others -1 and wAvgLatency 5, a result is
		// still created.
		NetQuality	netQuality = null;
		if ( (-1!=bw) || (-1!=rssi) || (-1!=latency) || (-1!=wAvgLatency) || (-1!=minRssi) || (-1!=curRssi)
			|| (-1L!=maxRxThrpt) || (-1L!=maxTxThrpt) || (-1L!=wAvgRxThrpt) || (-1L!=wAvgTxThrpt) ) {
			// Every argument is stored as given, so individual fields of the result can still hold
			// -1 when only some values were measured.
			netQuality = new NetQuality();
			netQuality.setBw(bw);
			netQuality.setLatency(latency);
			netQuality.setWAvgLatency(wAvgLatency);
			netQuality.setSignal(rssi);
			netQuality.setMinSignal(minRssi);
			netQuality.setExitSignal(curRssi);
			netQuality.setMaxRxThrpt(maxRxThrpt);
			netQuality.setMaxTxThrpt(maxTxThrpt);
			netQuality.setWAvgRxThrpt(wAvgRxThrpt);
			netQuality.setWAvgTxThrpt(wAvgTxThrpt);
		}
		return	netQuality;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static WifiData CreateWifiData (TWiFiAroundType wifiAround, TWiFiStateType wifiState, int candidatesWifi) {
		// Always returns a new object; both enums are narrowed to byte through FromEnumToInt, and
		// a null enum argument throws NullPointerException.
		WifiData	wifiData = new WifiData();
		wifiData.setWifiAround ((byte) wifiAround.FromEnumToInt());
		wifiData.setWifiState ((byte) wifiState.FromEnumToInt());
		wifiData.setCandidatesWifi (candidatesWifi);
		return wifiData;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void WriteCellSubTechData(WfBinFileWriter out, CellSubTechData data) throws IOException {
		// Uses the same flag framing as the other writers; the field order must stay in step with
		// ReadCellSubTechData.
		boolean hasValue = (null != data);
		out.WriteBoolean(hasValue);
		if (hasValue) {
			final int celSubTech = data.getCellSubTech();
			final long duration = data.getDuration();
			final byte signal = data.getSignal();
			final long rx = data.getRx();
			final long tx = data.getTx();
			final long wAvgRxThrpt = data.getWAvgRxThrpt();
			final long wAvgTxThrpt = data.getWAvgTxThrpt();
			out.WriteInt32(celSubTech);
			out.WriteInt64(duration);
			out.WriteInt8(signal);
			out.WriteInt64(rx);
			out.WriteInt64(tx);
			out.WriteInt64(wAvgRxThrpt);
			out.WriteInt64(wAvgTxThrpt);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static CnrScan ReadCnrScan(WfBinFileReader in) throws IOException {
		CnrScan cnrData = null;
		boolean hasValue = in.ReadBoolean();
		if (hasValue) {
			// bssid
			final byte[] bssidBuf = new byte[BSSID_LEN];
			// The byte count returned by Read is checked, so a stream ending early fails the whole
			// record instead of leaving a partly filled BSSID.
			int bytes = in.Read(bssidBuf, 0, BSSID_LEN);
			if (bytes != BSSID_LEN) {
				throw new IOException("Cannot read BSSID of CnrScan. Not enough bytes");
			}

			// ssid
			final int ssidLength = in.ReadInt8();
			// Lengths outside 0 to MAX_SSID_LEN are rejected before any SSID bytes are read; for
			// example, a stored length of 40 throws here.
			if ((0 > ssidLength) || (MAX_SSID_LEN < ssidLength )) {
				throw new IOException("Bad SSID length: " + ssidLength);
			}
			// The buffer always has MAX_SSID_LEN bytes, but only the first ssidLength are filled
			// and passed to Ssid; a length of 0 skips the read and yields an Ssid of length 0.
			final byte[] ssidBuf = new byte[MAX_SSID_LEN];
			if (ssidLength > 0) {
				bytes = in.Read(ssidBuf, 0, ssidLength);
				if (bytes != ssidLength) {
					throw new IOException("Cannot read SSID of CnrScan. Not enough bytes");
				}
			}

			final int accessibility = in.ReadInt8();
			final byte category = in.ReadInt8();
			final long cnr = in.ReadInt64();
			final byte encType = in.ReadInt8();
			final byte isCandidate = in.ReadInt8();
			final byte profileStatus = in.ReadInt8();
			final int qualityGrade = in.ReadInt32();
			final byte serviceType = in.ReadInt8();
			final int signal = in.ReadInt32();
			final byte affinity = in.ReadInt8();
			final int opnNetworkId = in.ReadInt32();
			final int numConnFailure = in.ReadInt32();
			final int numInetFailure = in.ReadInt32();

			cnrData = new CnrScan();
			Bssid bssid = new Bssid(bssidBuf, BSSID_LEN);
			Ssid ssid = new Ssid(ssidBuf, ssidLength);

			cnrData.setAccessibility(accessibility);
			// Bssid and Ssid wrap the raw buffers with their lengths, and WeFiHesConv.HessianValue
			// turns them into the values CnrScan's setters take.
			cnrData.setBssid(WeFiHesConv.HessianValue(bssid));
			cnrData.setCategory(category);
			cnrData.setCnr(cnr);
			cnrData.setEncType(encType);
			cnrData.setIsCandidate(isCandidate);
			cnrData.setProfileStatus(profileStatus);
			cnrData.setQualityGrade(qualityGrade);
			cnrData.setServiceType(serviceType);
			cnrData.setSignal(signal);
			cnrData.setAffinityType(affinity);
			cnrData.setOpnNetworkId(opnNetworkId);
			cnrData.setSsid(WeFiHesConv.HessianValue(ssid));
			cnrData.setNumConnFailure(numConnFailure);
			cnrData.setNumInetFailure(numInetFailure);
		}
		return cnrData;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public static CnrScan CopyCnrScan(CnrScan src) {
		CnrScan clone = null;
		if (null != src) {
			clone = new CnrScan();

			clone.setAccessibility(src.getAccessibility());
			// BSSID and SSID are passed through WeFiHesConv.CloneBinary; every other field goes
			// from getter to setter unchanged.
			clone.setBssid(WeFiHesConv.CloneBinary(src.getBssid()));
			clone.setCategory(src.getCategory());
			clone.setCnr(src.getCnr());
			clone.setEncType(src.getEncType());
			clone.setIsCandidate(src.getIsCandidate());
			clone.setProfileStatus(src.getProfileStatus());
			clone.setQualityGrade(src.getQualityGrade());
			clone.setServiceType(src.getServiceType());
			clone.setSignal(src.getSignal());
			clone.setSsid(WeFiHesConv.CloneBinary(src.getSsid()));
			clone.setAffinityType(src.getAffinityType());
			clone.setOpnNetworkId(src.getOpnNetworkId());
			clone.setNumConnFailure(src.getNumConnFailure());
			clone.setNumInetFailure(src.getNumInetFailure());
		}
		return clone;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static ArrayList<CnrScan> CopyCnrScanList(ArrayList<CnrScan> src) {
		ArrayList<CnrScan> clone = null;
		if (null != src) {
			final int size = src.size();
			// Each element is copied with CopyCnrScan at the same index, so null elements stay
			// null and the size is kept.
			clone = new ArrayList<CnrScan>(size);
			for (int i = 0; i < size; ++i) {
				final CnrScan srcAp = src.get(i);
				final CnrScan cloneAp = CopyCnrScan(srcAp);
				clone.add(cloneAp);
			}
		}
		return clone;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void WriteCnrList(WfBinFileWriter out, ArrayList<CnrScan> apList) throws IOException {
		// Uses the same count framing as WriteCellSubTechDataMap: -1 for null, otherwise the size
		// followed by one WriteCnrScan record per element, null elements included.
		int size = -1;
		if (null == apList) {
			out.WriteInt32(size);
		}
		else {
			size = apList.size();
			out.WriteInt32(size);
			for (int i = 0; i < size; ++i) {
				final CnrScan ap = apList.get(i);
				WriteCnrScan(out, ap);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public static ArrayList<CnrScan> ReadCnrScanList(WfBinFileReader in) throws IOException {
		ArrayList<CnrScan> lst = null;

		// A negative count gives null; unlike the map reader, a null record is added as a null
		// element, so the list length always equals the stored count.
		final int size = in.ReadInt32();
		if (0 <= size) {
			lst = new ArrayList<CnrScan>(size);
			for (int i = 0; i < size; ++i) {
				final CnrScan ap = ReadCnrScan(in);
				lst.add(ap);
			}
		}
		return lst;
	}

}
