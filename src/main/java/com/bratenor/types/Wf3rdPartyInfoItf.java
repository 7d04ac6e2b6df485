package com.bratenor.types;

import com.bratenor.types.opn.TOpnOperatorType;

/**
 * What an outside party (a client app) tells of a network: the user's relation to it and the
 * operator's relation to it.
 */
public interface Wf3rdPartyInfoItf
{
	TAffinity GetAffinity();

	TOpnOperatorType GetRelationship();
}
