/*
 * Serializable record of a category, a name, a description and an allowUgm flag.
 */
package wefi.cl;

import java.io.Serializable;

public class PublicInfoRes implements Serializable {

	private static final long serialVersionUID = 1L;

	private int category;
	private String name;
	/**
	 * description has a getter but no setter, unlike the other three fields.
	 */
	private String description;
	/**
	 * A real boolean that defaults to false until setAllowUgm is called.
	 */
	private boolean allowUgm;

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public boolean getAllowUgm() {
		return allowUgm;
	}

	public void setAllowUgm(boolean allowUgm) {
		this.allowUgm = allowUgm;
	}
}
