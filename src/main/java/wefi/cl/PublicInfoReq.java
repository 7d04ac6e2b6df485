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

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
