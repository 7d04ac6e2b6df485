package com.bratenor.srvr;

/**
 * Adds connect setters to those inherited from DataSetterRegisterAndConnectItf.
 */
public interface DataSetterConnectItf extends DataSetterRegisterAndConnectItf
{
	void SetCellOperator( String cellOperator );
}
