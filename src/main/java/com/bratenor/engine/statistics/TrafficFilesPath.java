/*
 * Builds, for one interface or UID name, the full rx and tx counter-file paths by joining a
 * subclass's base location, the name and a per-direction suffix.
 */
package com.bratenor.engine.statistics;

abstract class TrafficFilesPath {
    private static int s_reasonableLocationLength;
    {
        s_reasonableLocationLength = getBaseLocation().length() + 20 +
                getRxBytesPath().length();
    }

    abstract String getBaseLocation();
    abstract String getRxBytesPath();
    abstract String getTxBytesPath();

    public String m_conName;
    public String m_rxFilePath;
    public String m_txFilePath;

    public TrafficFilesPath (String name)
    {
        setParams (name);
    }

    private void setParams(String iface_name){
        m_conName = iface_name ;
        m_rxFilePath = getInterfaceDataFilePath (iface_name, TrafficType.RX);
        m_txFilePath = getInterfaceDataFilePath (iface_name, TrafficType.TX);
    }

    private String getInterfaceDataFilePath (String name, TrafficType rxOrTx){
        String direction  = null;

        switch (rxOrTx){
            case RX:
                direction = getRxBytesPath();
                break;
            case TX:
                direction = getTxBytesPath();
                break;
        }

        // The capacity is only a size hint; a longer path just grows the builder.
        StringBuilder sb = new StringBuilder(s_reasonableLocationLength);
        sb.append (getBaseLocation()).append(name).append(direction);

        return sb.toString();
    }


}
