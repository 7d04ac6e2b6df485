/*
 * Serializable holder of address, city, state and country strings; it declares getters only, so
 * callers can read these fields but cannot assign them through this class.
 */
package wefi.cl;

import java.io.Serializable;

public class AddressReq implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String city;
	private String state;
	private String country;

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}
}
