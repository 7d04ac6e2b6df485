/*
 * Serializable record of an info type, a category, a title and a description, with getters only,
 * so none can be assigned here.
 */
package wefi.cl;

import java.io.Serializable;

public class PublicInfoReq implements Serializable {

	private static final long serialVersionUID = 1L;

	private int infoType;
	private int category;
	private String title;
	private String description;

	public int getInfoType() {
		return infoType;
	}

	public int getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
