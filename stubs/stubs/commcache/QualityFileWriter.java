// Stands in for the server's writer of community quality cache files (QE13_*), which the project
// does not hold: the smallest file that WfQualityCacheFileReader accepts, for the stand-in server
// and the tests.
package stubs.commcache;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.bratenor.cache.qual.WfQualityCacheRecord;
import com.bratenor.types.qual.TNetTech;

/**
 * Writes one encrypted quality file: a 4-byte header length, the header IV and encrypted header,
 * then a single block (IV and encrypted records sorted by BSSID). Encrypted with the key material
 * the cache file creators use.
 */
public class QualityFileWriter
{
	private static final int RECORD_SIZE = WfQualityCacheRecord.GetSerializationSize();

	private final long mTimestamp;
	private final int mPid;
	private final int[] mSliceStartHours;
	private final ArrayList<WfQualityCacheRecord> mRecords = new ArrayList<WfQualityCacheRecord>();

	/**
	 * @param sliceStartHours start hour of each time slice of the day, ascending
	 */
	public QualityFileWriter(long timestamp, int pid, int[] sliceStartHours)
	{
		mTimestamp = timestamp;
		mPid = pid;
		mSliceStartHours = sliceStartHours;
	}

	/**
	 * @param scores the slice Wi-Fi scores, the daily Wi-Fi score, the slice cell scores and the
	 *            daily cell score, each 0..127 or -1 for none
	 */
	public void Add(byte[] bssid, int[] scores)
	{
		mRecords.add(WfQualityCacheRecord.GetInstance(1.0f, bssid, 0, scores, scores.length));
	}

	public void Write(OutputStream out) throws IOException, GeneralSecurityException
	{
		Collections.sort(mRecords, new Comparator<WfQualityCacheRecord>() {
			@Override
			public int compare(WfQualityCacheRecord a, WfQualityCacheRecord b)
			{
				for (int i = 0; i < 6; i++)
				{
					int d = (a.GetBssid()[i] & 0xff) - (b.GetBssid()[i] & 0xff);
					if (d != 0)
						return d;
				}
				return 0;
			}
		});
		byte[] plainBlock = new byte[RECORD_SIZE * mRecords.size()];
		for (int i = 0; i < mRecords.size(); i++)
			mRecords.get(i).Serialize(plainBlock, i * RECORD_SIZE, RECORD_SIZE);
		byte[] blockIv = NewIv();
		byte[] block = Encrypt(plainBlock, blockIv);

		ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(headerBytes);
		header.writeLong(mTimestamp);
		header.writeInt(mPid);
		header.writeInt(RECORD_SIZE);
		header.writeInt(6); // index item size
		header.writeInt(1); // blocks
		header.writeInt(block.length);
		header.writeInt(0); // remainder: the single block is full size
		header.writeInt(0); // block header size
		header.write(mRecords.isEmpty() ? new byte[6] : mRecords.get(0).GetBssid());
		header.writeInt(100); // original max Q
		header.writeInt(100); // max Qw
		header.writeInt(100); // max Qc
		for (int i = 0; i < TNetTech.TNT_NUMBER_OF_ITEMS.ordinal(); i++)
			header.writeByte(50); // default H of each technology
		header.writeByte(50); // Wi-Fi RSSI score
		header.writeByte(50); // cell RSSI score
		header.writeByte(mSliceStartHours.length);
		for (int i = 0; i < mSliceStartHours.length; i++)
		{
			header.writeByte(mSliceStartHours[i]);
			header.writeByte(i + 1 < mSliceStartHours.length ? mSliceStartHours[i + 1] : mSliceStartHours[0]);
		}
		for (int i = 0; i < 13; i++)
			header.writeInt(100); // the percentage factors, public .. cell
		header.writeFloat(1.0f); // max opex
		header.writeFloat(1.0f); // max capex
		header.writeInt(-100); // Wi-Fi RSSI min
		header.writeInt(-40); // Wi-Fi RSSI max
		header.writeInt(-110); // cell RSSI min
		header.writeInt(-50); // cell RSSI max
		byte[] headerIv = NewIv();
		byte[] encryptedHeader = Encrypt(headerBytes.toByteArray(), headerIv);

		DataOutputStream file = new DataOutputStream(out);
		file.writeInt(encryptedHeader.length);
		file.write(headerIv);
		file.write(encryptedHeader);
		file.write(blockIv);
		file.write(block);
		file.flush();
	}

	private static byte[] NewIv()
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		return iv;
	}

	private static byte[] Encrypt(byte[] plain, byte[] iv) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(plain);
	}
}
