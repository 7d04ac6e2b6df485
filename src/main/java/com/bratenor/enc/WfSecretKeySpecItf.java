package com.bratenor.enc;

//////////////////////////////////////////////////////////////////////////
//
// Extends WfKeyItf
//
// Same as javax.crypto.spec.SecretKeySpec, but with abstract Encoded 
// value
//

public interface WfSecretKeySpecItf extends WfKeyItf
{
	@Override
	int GetEncodedLength (
	);

	// Same as javax.crypto.SecretKey
	@Override
	String GetAlgorithm (
		);

	// Same as: javax.crypto.SecretKey
	@Override
	String GetFormat (
		);

	// Same as: javax.crypto.SecretKey
	@Override
	byte [] GetEncoded (
	    );
}
