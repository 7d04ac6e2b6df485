package wefi.cl;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

import java.util.ArrayList;

/**
 * Conversions between the project's types and the plain values and arrays carried in Hessian
 * messages.
 */
public class WeFiHesConv {

	/**
	 * A null list gives null; otherwise the list is copied into arr, which the caller sizes.
	 */
	public static <T> T[] FromList(ArrayList<T> lst, T[] arr) {
		if ((lst == null) || (arr == null))
			return null;
		return lst.toArray(arr);
	}

	/**
	 * A null array gives a null list.
	 */
	public static <T> ArrayList<T> ToList(T[] arr) {
		if (arr == null)
			return null;
		ArrayList<T> lst = new ArrayList<T>(arr.length);
		for (T item : arr)
			lst.add(item);
		return lst;
	}

	/**
	 * Number of elements, or -1 for a null array.
	 */
	public static <T> int Size(T[] arr) {
		return (arr == null) ? -1 : arr.length;
	}

	public static byte[] CloneBinary(byte[] value) {
		return (value == null) ? null : value.clone();
	}

	public static byte[] HessianValue(Bssid bssid) {
		if (bssid == null)
			return null;
		byte[] res = new byte[bssid.Length()];
		System.arraycopy(bssid.Value(), 0, res, 0, res.length);
		return res;
	}

	public static byte[] HessianValue(Ssid ssid) {
		if (ssid == null)
			return null;
		byte[] res = new byte[ssid.Length()];
		if (res.length > 0)
			System.arraycopy(ssid.Value(), 0, res, 0, res.length);
		return res;
	}

	public static Bssid HessianToBssid(byte[] value) {
		if (value == null)
			return null;
		return new Bssid(value, value.length);
	}
}
