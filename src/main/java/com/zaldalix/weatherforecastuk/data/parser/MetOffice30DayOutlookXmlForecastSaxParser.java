/*
 * Parses the 30 day outlook XML with SAX, with this object acting as its own handler. parse
 * attaches the titles and texts lists to the result first. The callbacks then fill those lists and
 * set the issue time as elements stream past. The builder gathers character data and is cleared on
 * each start tag. Each Paragraph adds its title when it opens and its cleaned text when it closes,
 * so the two lists stay index-aligned. Any parse failure gives null.
 */
package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.model.OutlookData;
import com.zaldalix.weatherforecastuk.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a SAX style parser that converts the 30 day Met Office outlook forecast xml into OutlookData.  In this case the
 * parser doesn't keep the entire structure in memory at one time, rather as soon as each element or
 * data item is read it is added directly to the corresponding model object.
 */
public class MetOffice30DayOutlookXmlForecastSaxParser extends DefaultHandler {
    private StringBuilder builder;
    private OutlookData data = new OutlookData();
    private List<String> titles = new ArrayList<>();
    private List<String> texts = new ArrayList<>();


    public MetOffice30DayOutlookXmlForecastSaxParser() {
        builder = new StringBuilder();
    }

    public OutlookData parse(byte[] text) {

        data.setDownloadedAt(Instant.now());
        // The lists are attached before parsing and filled later by the callbacks, so the returned
        // object sees every paragraph without a copy step.
        data.setOutlookTitles(titles);
        data.setOutlookText(texts);


        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser;
        try {

            parser = factory.newSAXParser();
            parser.parse(new ByteArrayInputStream(text), this);

        } catch (Exception e) {

            // A null array, an XML error and a parser setup failure all end here. The text is
            // logged only when it is not null.
            Log.e(this, "Failed to parse Met Office 30 day outlook forecast", e);
            if (text != null) {
                Log.e(this, "   Text was: " + new String(text));
            }
            return null;
        }
        return data;
    }

    /**
     * External entities are never fetched; they resolve to empty content.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("RegionalFcst".equalsIgnoreCase(qName) || "RegionalFcst".equalsIgnoreCase(localName)) {
            String issuedAtString = attributes.getValue("issuedAt");
            try {
                // issuedAt carries no offset, so it is read as UK local time. A missing or
                // malformed value is logged, and issuedAt is left unset.
                ZonedDateTime zonedDateTime = LocalDateTime.parse(issuedAtString).atZone(ZoneId.of("Europe/London"));
                data.setIssuedAt(zonedDateTime.toInstant());
            } catch (Exception e) {
                Log.e(this, "Failed to parse " + issuedAtString + " into valid date", e);
            }
        } else if ("Paragraph".equalsIgnoreCase(qName) || "Paragraph".equalsIgnoreCase(localName)) {
            titles.add(attributes.getValue("title"));
        }
        // Clearing here means that at a closing tag the builder holds only the text read since the
        // latest opening tag.
        builder.setLength(0);
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("Paragraph".equalsIgnoreCase(qName) || "Paragraph".equalsIgnoreCase(localName)) {
            texts.add(removeNewLineAndTabCharacters(builder.toString()));
        }
    }

    private String removeNewLineAndTabCharacters(String text) {
        // For example "\tRain\nlater " becomes "Rain later": newlines turn into spaces, tabs are
        // dropped, then the ends are trimmed.
        return text.replace("\n", " ").replace("\t", "").trim();
    }
}
