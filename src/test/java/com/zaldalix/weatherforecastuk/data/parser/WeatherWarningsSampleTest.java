package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.WarningImpact;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WarningLikelihood;
import com.zaldalix.weatherforecastuk.model.WarningType;
import com.zaldalix.weatherforecastuk.model.WeatherWarning;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The bundled warnings sample, read by the warnings parser into the warning enums. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWarningsSampleTest {

    @Test
    public void sampleWarningsParseWithTheirLevelsTypesAndMatrixValues() throws IOException {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.met_office_v4_json_weather_warning_sample2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }

        WeatherWarnings warnings = new MetOfficeCdnV4WeatherWarningsJsonParser().parse(out.toString("UTF-8"));

        assertEquals(2, warnings.getWarnings().size());
        WeatherWarning rain = warnings.getWarnings().get(0);
        assertEquals(WarningLevel.YELLOW, rain.getWarningLevel());
        assertEquals(Arrays.asList(WarningType.RAIN), rain.getWarningTypes());
        assertEquals(WarningLikelihood.MEDIUM, rain.getWarningLikelihood());
        assertEquals(WarningImpact.LOW, rain.getWarningImpact());
        assertEquals(1, rain.getPolygons().size());
        WeatherWarning wind = warnings.getWarnings().get(1);
        assertEquals(WarningLevel.AMBER, wind.getWarningLevel());
        assertEquals("Wind & Rain", wind.getWarningTypeText());
        assertEquals(WarningLikelihood.LOW, wind.getWarningLikelihood());
        assertEquals(WarningImpact.MEDIUM, wind.getWarningImpact());
    }
}
