/*
 * Converts GeoPoints to and from a JSON object with number fields named latitude, longitude and
 * altitude. On read all three keys must be present: if one is missing, get returns null and the
 * following getAsDouble throws a NullPointerException. On write all three keys are always added,
 * so any output of serialize can be read back by deserialize.
 */
package com.zaldalix.weatherforecastuk.model.type.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.osmdroid.util.GeoPoint;

/**
 * Deserializes/Serializes GeoPoint objects.
 */
public class GeoPointAdapter implements JsonSerializer<GeoPoint>, JsonDeserializer<GeoPoint>
{
	@Override
	public GeoPoint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject geoPointJson = json.getAsJsonObject();
		double latitude = geoPointJson.get("latitude").getAsDouble();
		double longitude = geoPointJson.get("longitude").getAsDouble();
		double altitude = geoPointJson.get("altitude").getAsDouble();
		return new GeoPoint(latitude, longitude, altitude);
	}

	@Override
	public JsonElement serialize(GeoPoint src, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject geoPointJson = new JsonObject();
		geoPointJson.addProperty("latitude", src.getLatitude());
		geoPointJson.addProperty("longitude", src.getLongitude());
		// Altitude is written even when it is zero, because deserialize requires the key.
		geoPointJson.addProperty("altitude", src.getAltitude());

		return geoPointJson;
	}
}
