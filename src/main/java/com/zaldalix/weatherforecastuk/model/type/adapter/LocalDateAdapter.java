/*
 * Converts LocalDates to and from a JSON object that stores the epoch-day count under the key
 * localDate, so the epoch day itself is stored as 0 and the next day as 1.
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

import org.threeten.bp.LocalDate;

/**
 * Deserializes/Serializes LocalDate objects.
 */
public class LocalDateAdapter implements JsonSerializer<LocalDate>, JsonDeserializer<LocalDate>
{
	public static final String LOCAL_DATE = "localDate";

	@Override
	public LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		// A null element gives null, but an object without the localDate key makes get return
		// null, and getAsLong then throws a NullPointerException.
		return json == null ? null : LocalDate.ofEpochDay(json.getAsJsonObject().get(LOCAL_DATE).getAsLong());
	}

	@Override
	public JsonElement serialize(LocalDate src, Type typeOfSrc, JsonSerializationContext context)
	{
		// A null date produces no object at all, unlike InstantTypeAdapter, which writes an empty
		// object.
		if (src == null)
			return null;

		JsonObject localDate = new JsonObject();
		localDate.addProperty(LOCAL_DATE, src.toEpochDay());
		return localDate;
	}
}
