/*
 * Session record for the no-connection case that adds no fields to MsrBase. It fixes
 * initialization to the non-virtual mode and converts to a NoConnSession for Hessian.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

import wefi.cl.BaseSession;
import wefi.cl.NoConnSession;

public class NoConnMeasurement extends MsrBase
{
	/**
	 * Since the constructor is private, instances come only from here, and each one starts fully
	 * reset as a non-virtual session.
	 */
	public static NoConnMeasurement Create()
	{
		NoConnMeasurement self = new NoConnMeasurement();		
		self.Initialize();
		
		return self;
	}
	
	private NoConnMeasurement ()
	{}	
	
	
	public void Initialize()
	{
		super.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);        
	}
	
	/**
	 * Taking a NoConnMeasurement means only records of the same kind can be copied in through this
	 * method.
	 */
	public void Copy(NoConnMeasurement other)
	{
		MsrBase base = other;
		super.Copy(base);        	       
	}
	
	public NoConnSession ToHessian()
	{
		NoConnSession hessianObj = new NoConnSession ();
		BaseSession base = hessianObj;
		
		super.ToHessian(base);				
		
		return hessianObj;
	}
	
	public void ToFile (WfBinFileWriter out) throws IOException
	{
		super.ToFile (out);
	}
	
	public void  FromFile (WfBinFileReader in, long localMinusServer) throws IOException
	{
		super.FromFile(in, localMinusServer);
	}
}
