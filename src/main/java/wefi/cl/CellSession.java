/*
 * Session record extending ConnSession with cell technology, sub-technology, a cellTechChanged
 * int, a byte mobileHs field and an array of CellSubTechData entries.
 */
package wefi.cl;

public class CellSession extends ConnSession {

	private static final long serialVersionUID = 1L;

	private int cellTech;
	private int cellSubTech;
	private int cellTechChanged;
	private byte mobileHs;
	/**
	 * The getter and setter pass this array by reference with no copy, so edits made to it after a
	 * set or get show in this session; it stays null until set.
	 */
	private CellSubTechData[] cellSubTechDataList;

	public int getCellTech() {
		return cellTech;
	}

	public void setCellTech(int cellTech) {
		this.cellTech = cellTech;
	}

	public int getCellSubTech() {
		return cellSubTech;
	}

	public void setCellSubTech(int cellSubTech) {
		this.cellSubTech = cellSubTech;
	}

	public int getCellTechChanged() {
		return cellTechChanged;
	}

	public void setCellTechChanged(int cellTechChanged) {
		this.cellTechChanged = cellTechChanged;
	}

	public byte getMobileHs() {
		return mobileHs;
	}

	public void setMobileHs(byte mobileHs) {
		this.mobileHs = mobileHs;
	}

	public CellSubTechData[] getCellSubTechDataList() {
		return cellSubTechDataList;
	}

	public void setCellSubTechDataList(CellSubTechData[] cellSubTechDataList) {
		this.cellSubTechDataList = cellSubTechDataList;
	}
}
