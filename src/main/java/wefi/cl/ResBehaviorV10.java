/*
 * Response extending ResponseV10, so it also has a session id and an error value, plus its own
 * status int and description string.
 */
package wefi.cl;

public class ResBehaviorV10 extends ResponseV10 {

	private static final long serialVersionUID = 1L;

	private int status;
	private String desc;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
