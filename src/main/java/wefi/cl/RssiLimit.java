/*
 * Serializable min and max pair with getters only; nothing here checks that min is at most max.
 */
package wefi.cl;

import java.io.Serializable;

public class RssiLimit implements Serializable {

	private static final long serialVersionUID = 1L;

	private int min;
	private int max;

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
}
