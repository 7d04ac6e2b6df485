/*
 * Maps the integer codes 0 to 3 to cell connection kinds with display strings. Each code passed to
 * get matches the code stored in that constant, so get(t.getCellConnTypeCode()) returns t.
 */
package com.bratenor.ui.spotslist;

public enum CellConnectionTypes {
    CELL_CONNECTION_OTHER (0, "Unknown"),
    CELL_CONNECTION_2G (1,  "2G"),
    CELL_CONNECTION_3G (2,  "3G"),
    CELL_CONNECTION_4G (3,  "4G");

    /**
     * Return the enum type that represents the requested code
     *
     * @param code      - cell connection code
     * @return          - enum from CellConnectionTypes
     */
    public static CellConnectionTypes get(int code) {
        CellConnectionTypes ccts;
        switch(code){
            case 0 : ccts = CELL_CONNECTION_OTHER; break;
            case 1 : ccts = CELL_CONNECTION_2G; break;
            case 2 : ccts = CELL_CONNECTION_3G; break;
            case 3 : ccts = CELL_CONNECTION_4G; break;
            // For example, get(2) returns CELL_CONNECTION_3G, while get(4) or get(-1) throws
            // UnsupportedOperationException.
            default:
                throw new UnsupportedOperationException("CellConnectionTypes.get - value " + code + " is unsupported");
        }
        return ccts;
    }

    private final int m_cellConnTypeCode;

    private final String m_cellConnTypeStr;

    CellConnectionTypes(int code, String typeStr) {
        m_cellConnTypeCode = code;
        m_cellConnTypeStr = typeStr;
    }

    public int getCellConnTypeCode() {
        return m_cellConnTypeCode;
    }

    public String getCellConnTypeStr() {
        return m_cellConnTypeStr;
    }
}
