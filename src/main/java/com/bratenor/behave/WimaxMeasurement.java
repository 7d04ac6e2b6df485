/*
 * Adds no fields to the base connection measurement. Create returns an instance already
 * initialized as a non-virtual session, and copying, file storage and the WimaxSession conversion
 * all defer to the base class.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

import wefi.cl.ConnSession;
import wefi.cl.WimaxSession;

public class WimaxMeasurement extends ConnMeasurement {
	
	public static WimaxMeasurement Create() {
		WimaxMeasurement self = new WimaxMeasurement();
		self.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
		return self;
	}

	private WimaxMeasurement() {
	}
	
	public void Initialize(TVirtualSession i_VirtualSession) {
		super.Initialize(i_VirtualSession);
	}

	public void Copy(WimaxMeasurement i_Other) {
		ConnMeasurement other = i_Other;
		super.Copy(other);
	}

	/**
	 * Only base-class fields are filled into the new WimaxSession.
	 */
	public WimaxSession ToHessian() {
		WimaxSession hessianObj = new WimaxSession();
		ConnSession conn = hessianObj;
		super.ToHessian(conn);
		
		return hessianObj;
	}
	
	public void ToFile (WfBinFileWriter o_Out) throws IOException {
		super.ToFile(o_Out);
	}
	
	public void FromFile (WfBinFileReader o_In, long i_LocalMinusServer) throws IOException {
		super.FromFile(o_In, i_LocalMinusServer); 
	}

}
