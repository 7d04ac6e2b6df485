package com.bratenor.core.qual;

import com.bratenor.types.qual.TNetTech;

import java.util.Arrays;

/**
 * The default historical quality of each network technology, as the quality cache gives it. Two
 * objects are equal when all their defaults are.
 */
public class WfNetTechQuality
{
	public static WfNetTechQuality Create()
	{
		WfNetTechQuality self = new WfNetTechQuality();
		return self;
	}

	public void SetDefault(TNetTech tech, int defaultH)
	{
		mDefaults[tech.ordinal()] = defaultH;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof WfNetTechQuality))
			return false;
		return Arrays.equals(mDefaults, ((WfNetTechQuality) other).mDefaults);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(mDefaults);
	}

	private WfNetTechQuality()
	{
	}

	private int[] mDefaults = new int[TNetTech.TNT_NUMBER_OF_ITEMS.ordinal()];
}
