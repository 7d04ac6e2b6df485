package com.bratenor.srvr.hand;

import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.types.hes.TOsCode;

import wefi.cl.OsInfoV10;

/**
 * Helpers shared by the register and connect handlers.
 */
class HandlerUtils
{
	/**
	 * The OS code comes from the data supplier; the other fields are the ones given.
	 */
	static OsInfoV10 CreateOsInfo(ServerTalkerDataSupplierItf dataSupplier, int osMajor, int osMinor, short osServicePack,
	    int osBuild, int osRevision, String osEdition, int osLanguage)
	{
		TOsCode osCode = dataSupplier.GetOsCode();
		OsInfoV10 osInfo = new OsInfoV10();
		osInfo.setOsCode(osCode.FromEnumToInt());
		osInfo.setOsMaj(osMajor);
		osInfo.setOsMin(osMinor);
		osInfo.setOsSp(osServicePack);
		osInfo.setOsBuild(osBuild);
		osInfo.setOsRev(osRevision);
		osInfo.setOsEdit(osEdition);
		osInfo.setLanguage(osLanguage);
		return osInfo;
	}
}
