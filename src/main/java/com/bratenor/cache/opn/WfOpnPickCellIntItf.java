package com.bratenor.cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/** A cell level that matches one integer parameter */
interface WfOpnPickCellIntItf extends WfOpnPickCellItf
{
	/** The parameter of this level in the canonical name, null when the name leaves it open */
	Integer GetParam(WfCanonicalNameItf canon);

	/** The parameter of this level in the cell */
	int GetValue(WfCellItf cellData);

	/** A new object of the next level */
	WfOpnPickCellItf CreateChildPick();
}
