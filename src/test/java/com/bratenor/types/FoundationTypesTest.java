package com.bratenor.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;

public class FoundationTypesTest {

	@Test
	public void distancesAndTiles() {
		WfCoordinates a = WfCoordinates.Create(0.0, 10.0);
		WfCoordinates b = WfCoordinates.Create(1.0, 10.0);
		assertEquals(111195.0, WfEarthUtils.DistanceInMeters(a, b), 1.0);
		assertEquals(WfEarthUtils.metersPerLatitude() / 2, WfEarthUtils.metersPerLongitude(60.0), 1.0);

		assertEquals(32014, WfEarthUtils.TileDimIndex(32.014, 3, 2));
		assertEquals(-2, WfEarthUtils.TileDimIndex(-0.0005, 3, 2));
		assertNotEquals(WfEarthUtils.TileDimIndex(32.0139, 3, 2), WfEarthUtils.TileDimIndex(32.014, 3, 2));
	}
}
