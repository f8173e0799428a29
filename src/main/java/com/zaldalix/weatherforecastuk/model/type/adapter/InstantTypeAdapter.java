/*
 * Converts Instants to and from a JSON object that holds epoch milliseconds under the key instant.
 * A null Instant serializes to an empty object, and an object without that key deserializes to
 * null, so null survives a round trip.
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

import org.threeten.bp.Instant;

/**
 * Deserializes/Serializes Instant objects.
 */
public class InstantTypeAdapter implements JsonSerializer<Instant>, JsonDeserializer<Instant>
{
	@Override
	public Instant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject instantJson = json.getAsJsonObject();
		// A missing key gives null instead of an exception.
		return instantJson != null && instantJson.get("instant") != null ? Instant.ofEpochMilli(instantJson.get("instant").getAsLong()) : null;
	}

	@Override
	public JsonElement serialize(Instant src, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject instant = new JsonObject();
		if (src != null)
			instant.addProperty("instant", src.toEpochMilli());

		return instant;
	}
}
