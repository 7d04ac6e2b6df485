package com.bratenor.types;

import com.bratenor.types.opn.TOpnOperatorType;

public class Wf3rdPartyInfo implements Wf3rdPartyInfoItf
{
	public Wf3rdPartyInfo()
	{
		mAffinity = TAffinity.APA_NONE;
		mRelationship = TOpnOperatorType.OPN_NONE;
	}

	/**
	 * A copy of info's values that its owner can keep; null gives null.
	 */
	public static Wf3rdPartyInfoItf CloneInterface(Wf3rdPartyInfoItf info)
	{
		if (info == null)
			return null;
		Wf3rdPartyInfo clone = new Wf3rdPartyInfo();
		clone.SetAffinity(info.GetAffinity());
		clone.SetRelationship(info.GetRelationship());
		return clone;
	}

	@Override
	public TAffinity GetAffinity()
	{
		return mAffinity;
	}

	public void SetAffinity(TAffinity affinity)
	{
		mAffinity = affinity;
	}

	@Override
	public TOpnOperatorType GetRelationship()
	{
		return mRelationship;
	}

	public void SetRelationship(TOpnOperatorType relationship)
	{
		mRelationship = relationship;
	}

	private TAffinity mAffinity;
	private TOpnOperatorType mRelationship;
}
