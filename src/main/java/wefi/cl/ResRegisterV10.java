/*
 * Response extending ResponseV10 that adds a status, a description and a cnc int, each with a
 * plain getter and setter; this status is separate from the inherited error field.
 */
package wefi.cl;

public class ResRegisterV10 extends ResponseV10 {

	private static final long serialVersionUID = 1L;

	private int status;
	private String description;
	private int cnc;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCnc() {
		return cnc;
	}

	public void setCnc(int cnc) {
		this.cnc = cnc;
	}
}
