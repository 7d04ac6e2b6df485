/*
 * Maps cellular connection codes 0 to 3 to constants that carry their code and a display label.
 * get accepts exactly those four codes and throws UnsupportedOperationException for any other
 * value, so get(4) or get(-1) fails.
 */
package com.bratenor.weandsf.spotslistui;

/**
 * enum containing cellular connection types
 */
public enum CellConnectionTypes {
	CELL_CONNECTION_OTHER(0, "Unknown"), 
	CELL_CONNECTION_2G(1, "2G"), 
	CELL_CONNECTION_3G(2, "3G"),
	CELL_CONNECTION_4G(3, "4G");
	
	/**
	 * The cases mirror the constructor codes by hand, so a new constant also needs its own case
	 * here or get will reject its code.
	 */
	public static CellConnectionTypes get(int connTypeCode){
		CellConnectionTypes retVal;
		
		switch (connTypeCode) {
		case 0:
			retVal = CellConnectionTypes.CELL_CONNECTION_OTHER;
			break;
			
		case 1:
			retVal = CellConnectionTypes.CELL_CONNECTION_2G;
			break;
			
		case 2:
			retVal = CellConnectionTypes.CELL_CONNECTION_3G;
			break;
			
		case 3:
			retVal = CellConnectionTypes.CELL_CONNECTION_4G;
			break;

		default:
			throw new UnsupportedOperationException("CellConnectionTypes.get - value " + connTypeCode + " is unsupported");
		}
		
		return retVal;
	}
	
	CellConnectionTypes(int connTypeCode, String connTypeStr){
		this.m_cellConnTypeCode = connTypeCode;
		this.m_cellConnTypeStr = connTypeStr;
	}
	
	public int getCellConnTypeCode(){
		return this.m_cellConnTypeCode;
	}
	
	public String getCellConnTypeStr(){
		return this.m_cellConnTypeStr;
	}
	
	private final int m_cellConnTypeCode;
	private final String m_cellConnTypeStr;
}
