/*
 * Setter-only interface that adds device, installation and campaign values to
 * DataSetterRegisterAndConnectItf. Every method returns void, so each call only hands a value to
 * the implementation.
 */
package com.bratenor.srvr;

public interface DataSetterRegisterItf extends DataSetterRegisterAndConnectItf
{
	void SetSecondsSinceInstallation( int secondsSinceInstallation );
	void SetCampaign( int channel, int id, int keyword, int creative, String referringUrl, int landPage, long downloadDate, String cookie );

	void SetDeviceType( TDeviceType type );
	void SetTouch( TTouchSupport touch );
	void SetInstallationTag( String tag );

	void SetUniqueId( String uniqueId );
	/**
	 * Takes the two dimensions as separate ints, x first.
	 */
	void SetScreenResolution( int x, int y );

	void SetMobileEquipmentId( String imei );
	void SetManufacturer( String manufacturerName );
	void SetModel( String model );
}
