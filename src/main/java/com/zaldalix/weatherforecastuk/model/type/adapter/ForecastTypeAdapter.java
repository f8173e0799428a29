/*
 * Converts Forecast objects to and from flat JSON objects keyed by the constants below. On write,
 * serialize adds each field only when it is non-null. On read, a missing numeric key goes back to
 * null, but a missing date becomes the current time and missing weather or wind direction becomes
 * UNKNOWN. Enums are stored as their int id or index, and the date as epoch milliseconds.
 */
package com.zaldalix.weatherforecastuk.model.type.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.model.WeatherType;
import com.zaldalix.weatherforecastuk.model.WindDirection;

import java.lang.reflect.Type;

import org.threeten.bp.Instant;

public class ForecastTypeAdapter implements JsonSerializer<Forecast>, JsonDeserializer<Forecast>
{
	private static final String UV = "uv";
	/**
	 * The key text is spelled as it stands, and both directions read and write it through this
	 * constant; changing it would stop humidity being read back from JSON written earlier.
	 */
	private static final String RELATIVE_HUMIDITY = "relataiveHumidity";
	private static final String VISIBILITY = "visibility";
	private static final String PRESSURE = "pressure";
	private static final String WIND_GUST = "windGust";
	private static final String WIND_SPEED = "windSpeed";
	private static final String PRECIP_PROB = "precipProb";
	private static final String FEELS_LIKE = "feelsLike";
	private static final String TEMP = "temp";
	private static final String FORECAST_DATE = "forecastDate";
	private static final String WEATHER = "weather";
	private static final String WIND_DIRECTION = "windDirection";
	private static final String AIR_QUALITY = "airQuality";

	@Override
	public Forecast deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject forecastJson = json.getAsJsonObject();
		Forecast forecast = new Forecast();

		// A forecast with no date is stamped with the moment of parsing, so it never comes back
		// with a null date.
		forecast.setForecastDateTime(forecastJson.get(FORECAST_DATE) == null ? Instant.now() : Instant.ofEpochMilli(forecastJson.get(FORECAST_DATE).getAsLong()));
		// getSafeInteger and getSafeFloat return null for an absent key, so these fields stay
		// unset rather than taking zero.
		forecast.setAirQuality(getSafeInteger(forecastJson.get(AIR_QUALITY)));
		forecast.setFeelsLike(getSafeFloat(forecastJson.get(FEELS_LIKE)));
		forecast.setPrecipitationProbability(getSafeFloat(forecastJson.get(PRECIP_PROB)));
		forecast.setPressure(getSafeFloat(forecastJson.get(PRESSURE)));
		forecast.setRelativeHumidity(getSafeFloat(forecastJson.get(RELATIVE_HUMIDITY)));
		forecast.setTemperature(getSafeFloat(forecastJson.get(TEMP)));
		forecast.setUv(getSafeInteger(forecastJson.get(UV)));
		forecast.setVisibility(getSafeFloat(forecastJson.get(VISIBILITY)));
		// The weather is decoded from the int id that serialize writes with getWeatherId.
		forecast.setWeather(forecastJson.get(WEATHER) == null ? WeatherType.UNKNOWN : WeatherType.fromId(forecastJson.get(WEATHER).getAsInt()));
		// The wind direction is decoded with fromIndex, matching the getIndex value that serialize
		// writes.
		forecast.setWindDirection(forecastJson.get(WIND_DIRECTION) == null ? WindDirection.UNKNOWN : WindDirection.fromIndex(forecastJson.get(WIND_DIRECTION).getAsInt()));
		forecast.setWindGust(getSafeFloat(forecastJson.get(WIND_GUST)));
		forecast.setWindSpeed(getSafeFloat(forecastJson.get(WIND_SPEED)));

		return forecast;
	}

	@Override
	public JsonElement serialize(Forecast src, Type typeOfSrc, JsonSerializationContext context)
	{
		// The order of keys here does not matter, because deserialize looks up each key by name.
		JsonObject forecast = new JsonObject();
		safeAdd(forecast, UV, src.getUv());
		safeAdd(forecast, RELATIVE_HUMIDITY, src.getRelativeHumidity());
		safeAdd(forecast, VISIBILITY, src.getVisibility());
		safeAdd(forecast, PRESSURE, src.getPressure());
		safeAdd(forecast, WIND_GUST, src.getWindGust());
		safeAdd(forecast, WIND_SPEED, src.getWindSpeed());
		safeAdd(forecast, PRECIP_PROB, src.getPrecipitationProbability());
		safeAdd(forecast, FEELS_LIKE, src.getFeelsLikeTemperature());
		safeAdd(forecast, TEMP, src.getTemperature());
		safeAdd(forecast, AIR_QUALITY, src.getAirQuality());

		// A null weather, date or wind direction is left out, and on reading back it becomes
		// UNKNOWN or the current time rather than null.
		if (src.getWeather() != null)
			forecast.addProperty(WEATHER, src.getWeather().getWeatherId());

		if (src.getForecastDateTime() != null)
			forecast.addProperty(FORECAST_DATE, src.getForecastDateTime().toEpochMilli());

		if (src.getWindDirection() != null)
			forecast.addProperty(WIND_DIRECTION, src.getWindDirection().getIndex());

		return forecast;
	}

	/**
	 * Skipping null keeps the key absent, and deserialize turns an absent key back into null.
	 */
	private void safeAdd(JsonObject forecast, String field, Integer value)
	{
		if (value != null)
			forecast.addProperty(field, value);
	}

	/**
	 * This is the Float overload of the same rule, so each boxed type gets the matching numeric
	 * addProperty.
	 */
	private void safeAdd(JsonObject forecast, String field, Float value)
	{
		if (value != null)
			forecast.addProperty(field, value);
	}

	/**
	 * An absent element gives null, not a default value, so the Forecast field stays unset.
	 */
	private Integer getSafeInteger(JsonElement element)
	{
		return element == null ? null : element.getAsInt();
	}

	private Float getSafeFloat(JsonElement element)
	{
		return element == null ? null : element.getAsFloat();
	}
}
