/*
 * Identifies a cell of a latitude/longitude grid by two integer indices plus a timestamp, and
 * reads and writes that cell as a fixed binary record. Both ways of making a tile check the
 * indices against ranges scaled by an accuracy factor. The factor is used only for that check and
 * is not stored. Create reports a failed check as IllegalArgumentException and Deserialize as
 * IOException.
 */
package com.bratenor.core.loc;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

/*******************************
 * WfWiFiTile class
 * ..
 * Represents a tile for Wi-Fi mapping.
 * The class is thread safe (immutable).
 * Equality and hash code depend on the indexes only, not on the timestamp.
 *	 
 ******************************************/
public class WfWiFiTile implements WfUnknownItf {

	private int mIndexLat;
	private int mIndexLon;
	private long mTimestamp;

	public static WfWiFiTile Create(int indexLat, int indexLon, int accuracyFactor, long timestamp) throws IllegalArgumentException {
		String validityError = ValidationError(indexLat, indexLon, accuracyFactor);
		if (validityError != null)
			throw new IllegalArgumentException(validityError);
		WfWiFiTile self = new WfWiFiTile(indexLat, indexLon, timestamp);
		return self;
	}	

	private WfWiFiTile(int indexLat, int indexLon, long timestamp){
		mIndexLat = indexLat;
		mIndexLon = indexLon;
		mTimestamp = timestamp;
	}

	/**
	 * Writes the latitude index, the longitude index and then the timestamp; Deserialize reads the
	 * fields back in that order.
	 */
	public void Serialize(WfBinFileWriter file) throws IOException{
		file.WriteInt32(mIndexLat);
		file.WriteInt32(mIndexLon);
		file.WriteInt64(mTimestamp);
	}
	
	/**
	 * The caller must pass the accuracy factor that the tile was checked with, because the record
	 * does not contain it.
	 */
	public static WfWiFiTile Deserialize(WfBinFileReader file, int accuracyFactor) throws IOException{
		int indexLat = file.ReadInt32();
		int indexLon = file.ReadInt32();
		long timestamp = file.ReadInt64();
		String validityError = ValidationError(indexLat, indexLon, accuracyFactor);
		if (validityError != null)
			throw new IOException("Bad tile data in buffer: " + validityError);
		
		WfWiFiTile self = new WfWiFiTile(indexLat, indexLon, timestamp);
		return self;
}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mIndexLat;
		result = prime * result + mIndexLon;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WfWiFiTile other = (WfWiFiTile) obj;
		if (mIndexLat != other.mIndexLat)
			return false;
		if (mIndexLon != other.mIndexLon)
			return false;
		return true;
	}
	
	public long GetTimestamp(){
		return mTimestamp;
	}
	

	/**************************************
	 * Check that the tile's indexes are valid.
	 * Returns an error message, or the null string if the indexes are valid.
	 */
	private static String ValidationError(int indexLat, int indexLon, int accuracyFactor) throws IllegalArgumentException{
		String error = WfStringUtils.NullString();
		// Latitudes near the poles are not handled
		final int LATITUDE_UNHANDLED_TRESHOLD = 85;
		final int LATITUDE_MAX = 90;
		final int LONGITUDE_MAX = 180;

		// Verify ranges for indexes
		int maxLatitudeIndex = LATITUDE_MAX * accuracyFactor;
		// Example with accuracyFactor 100: latitude indices must lie in -9000..9000 and longitude
		// indices in -18000..18000. A latitude index of 8600 passes these checks but fails the
		// handled range of -8500..8500, while 9100 fails here with a bad-latitude message.
		if (indexLat < -maxLatitudeIndex || indexLat > maxLatitudeIndex)
			error = "Bad latitude: " + indexLat;
		else{
			int maxLongitudeIndex = LONGITUDE_MAX * accuracyFactor;
			if (indexLon < -maxLongitudeIndex || indexLon > maxLongitudeIndex)
				error = "Bad longitude: " + indexLon;
			else{			
				// Reached only when both ranges pass; the checks are nested, so only the first
				// failure is reported, in the order latitude range, longitude range, polar cutoff.
				int maxHandledLatitudeIndex = LATITUDE_UNHANDLED_TRESHOLD * accuracyFactor;
				if (!(indexLat >= -maxHandledLatitudeIndex && indexLat <= maxHandledLatitudeIndex)){
					StringBuilder builder = new StringBuilder();
					builder.append("WeFi no longer works in the poles. Latitude ");
					builder.append(indexLat);
					builder.append(" cannot be handled");
					error = builder.toString();
				}
			}
		}
		return error;
	}
}
