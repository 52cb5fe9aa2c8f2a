package com.zaltato.client.android.entities;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class to parse the XMl from Wether API
 * 
 */
public class WetherXmlParser extends DefaultHandler {

	/**
	 * Holds the text gathered by characters() since the latest start tag, and each end tag reads
	 * it. Text that arrives in several chunks is joined.
	 */
	String tempvalue = "";
	WeatherCondition condition;
	InputStream inputStream;
	List<WeatherCondition> conditions;

	public WetherXmlParser(InputStream stream) {
		this.inputStream = stream;
		conditions = new ArrayList<WeatherCondition>();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Each call appends its chunk, so text split across calls is kept whole.
		tempvalue = tempvalue + new String(ch, start, length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// These tags are expected inside a condition element. The WeatherCondition they fill is
		// created only at a condition start tag.
		if (qName.equalsIgnoreCase("code")) {
			condition.setCode(tempvalue);
		}
		if (qName.equalsIgnoreCase("description")) {
			condition.setDescription(tempvalue);
		}
		if (qName.equalsIgnoreCase("day_icon")) {
			condition.setDay_icon(tempvalue);
		}
		if (qName.equalsIgnoreCase("night_icon")) {
			condition.setNight_icon(tempvalue);
		}
		// The object is added once its condition element closes, so the list follows document
		// order.
		if (qName.equalsIgnoreCase("condition")) {
			conditions.add(condition);
		}
	}

	/**
	 * Runs the parse over the stream given to the constructor and returns the shared list. On a
	 * configuration, SAX or I/O error it logs and returns whatever was collected so far, possibly
	 * empty but never null.
	 */
	public List<WeatherCondition> parser() {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities from the downloaded XML
		try {
			// Either feature may be unsupported. The exception is ignored, so parsing still runs
			// with the factory's defaults.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		try {
			SAXParser sp = spf.newSAXParser();
			sp.parse(inputStream, this);
		}

		catch (ParserConfigurationException e) {
			Log.e("error", e.getMessage());
		}

		catch (SAXException e) {
			Log.e("error", e.getMessage());
		}

		catch (IOException e) {
			Log.e("error", e.getMessage());
		}

		return conditions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tempvalue = "";
		// This match is case-sensitive, while endElement matches tag names case-insensitively.
		if (qName.equals("condition")) {
			condition = new WeatherCondition();
		}
	}
}
