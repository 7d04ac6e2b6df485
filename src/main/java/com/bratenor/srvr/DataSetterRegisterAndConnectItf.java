package com.bratenor.srvr;

/**
 * Setters shared by the register and connect requests.
 */
public interface DataSetterRegisterAndConnectItf
{
	void RaiseSetupFlag( TSetupFlag setupFlag );
	void SetOsInfo( int osMajor, int osMinor, short osServicePack, int osBuild, int osRevision, String osEdition, int osLanguage );
}
