/*
 * Serializable holder of the same four address strings as AddressReq; address and city have
 * setters, while state and country have only getters, so code can read those two but not set them
 * here.
 */
package wefi.cl;

import java.io.Serializable;

public class AddressRes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String city;
	private String state;
	private String country;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}
}
