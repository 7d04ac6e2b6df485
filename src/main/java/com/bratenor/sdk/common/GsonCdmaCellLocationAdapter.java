/*
 * Gson serializer and deserializer for Android CdmaCellLocation, stored as a flat JSON object
 * holding the runtime class name under "type" plus five integer cell fields. Deserializing fetches
 * every member through get before using any, so a missing one fails with JsonParseException. It
 * then checks that the class name loads, and only then fills a new location from the integers.
 * Each direction logs its result at debug level.
 */
package com.bratenor.sdk.common;

import android.telephony.cdma.CdmaCellLocation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

import java.lang.reflect.Type;

class GsonCdmaCellLocationAdapter implements JsonSerializer<CdmaCellLocation>, JsonDeserializer<CdmaCellLocation>
{
    protected static final LogChannel LOG = BaseLogger.getLogger();

    @Override
	public JsonElement serialize(CdmaCellLocation src, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject wrapper = new JsonObject();
		// getClass().getName() records the runtime class, which may be a subclass; deserialize
		// only checks that this name loads.
		wrapper.addProperty("type", src.getClass().getName());
		wrapper.addProperty("baseStId", src.getBaseStationId());
		wrapper.addProperty("baseStLat", src.getBaseStationLatitude());
		wrapper.addProperty("baseStLng", src.getBaseStationLongitude());
		wrapper.addProperty("sysId", src.getSystemId());
		wrapper.addProperty("netId", src.getNetworkId());
	    LOG.d("GsonCdmaCellLocationAdapter::serialize - wrapper=", wrapper);
		return wrapper;
	}

    @Override
	public CdmaCellLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		// A non-object element fails this cast with ClassCastException rather than
		// JsonParseException.
		JsonObject wrapper = (JsonObject) json;
		JsonElement typeName = get(wrapper, "type");
		JsonElement baseStId= get(wrapper, "baseStId");
		JsonElement baseStLat = get(wrapper, "baseStLat");
		JsonElement baseStLng = get(wrapper, "baseStLng");
		JsonElement sysId = get(wrapper, "sysId");
		JsonElement netId = get(wrapper, "netId");
		// validates that the stored type name resolves to a class
		typeForName(typeName);
		// Whatever class name was stored, a plain CdmaCellLocation is built here.
		CdmaCellLocation cdmaCellLocation = new CdmaCellLocation();
        // Arguments follow setCellLocationData's order: station id, latitude, longitude, system
        // id, network id; each member must be readable as an int.
        cdmaCellLocation.setCellLocationData(baseStId.getAsInt(), baseStLat.getAsInt(), baseStLng.getAsInt(),
                                             sysId.getAsInt(), netId.getAsInt());
        LOG.d("GsonCdmaCellLocationAdapter::deserialize - cdmaCellLocation=", cdmaCellLocation);
		return cdmaCellLocation;
	}


	private Type typeForName(final JsonElement typeElem)
	{
		try
		{
			return Class.forName(typeElem.getAsString());
		}
		catch (ClassNotFoundException e)
		{
			// Wraps the lookup failure so callers see only Gson's parse exception type.
			throw new JsonParseException(e);
		}
	}

    private JsonElement get(final JsonObject wrapper, final String memberName)
	{
		final JsonElement elem = wrapper.get(memberName);

    	if (elem == null) throw new JsonParseException("no '" + memberName + "' member found in CdmaCellLocation wrapper");
		return elem;
	}
}
