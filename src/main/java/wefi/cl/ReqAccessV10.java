/*
 * Adds one int, os, to RequestV10; the field is public, so callers can skip its accessors.
 */
package wefi.cl;

public class ReqAccessV10 extends RequestV10 {

	private static final long serialVersionUID = 1L;
	
	public int					os;

	public int getOs()
	{
		return os;
	}

	public void setOs(int os)
	{
		this.os = os;
	}

}
