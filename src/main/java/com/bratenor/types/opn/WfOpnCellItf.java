package com.bratenor.types.opn;

/**
 * Operator data of a cell network.
 */
public interface WfOpnCellItf extends WfOpnBaseItf
{
	WfOpnCellItf Clone();
}
