/*
 * Response extending ResponseV10 with an array of ApRes entries and a CommCacheRes.
 */
package wefi.cl;

public class ResTopologyV10 extends ResponseV10 {

	private static final long serialVersionUID = 1L;

	/**
	 * The array is shared with the caller, not copied, and stays null until it is set.
	 */
	private ApRes[] apList;
	private CommCacheRes communityCacheRes;

	public ApRes[] getApList() {
		return apList;
	}

	public void setApList(ApRes[] apList) {
		this.apList = apList;
	}

	public CommCacheRes getCommunityCacheRes() {
		return communityCacheRes;
	}

	public void setCommunityCacheRes(CommCacheRes communityCacheRes) {
		this.communityCacheRes = communityCacheRes;
	}
}
