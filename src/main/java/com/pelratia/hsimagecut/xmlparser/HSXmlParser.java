/*
 * Saves a list of WidgetInfo to the file as XML and loads it back. The root MAP element carries
 * the entry count, and each widget element has id and container attributes with the state as its
 * text. parse walks the pull-parser events: it builds a WidgetInfo at each widget start tag, sets
 * its state from the text, and adds it at the end tag. writeXml overwrites the file in that same
 * layout.
 */
package com.pelratia.hsimagecut.xmlparser;

import android.content.SharedPreferences;
import android.util.Xml;

import com.pelratia.hsimagecut.WidgetInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class HSXmlParser extends BaseFileParser {
	SharedPreferences mPreference;
	static final String LOG_TAG = "HSImageCut";	
	
	public HSXmlParser(String file, SharedPreferences preference) {
		super(file);
				
		mPreference = preference;
	}
	
	public List<WidgetInfo> parse() {
		List<WidgetInfo> infolist = null;
		WidgetInfo info = null;
		XmlPullParser  parser = Xml.newPullParser();

		try (InputStream in = getInputStream()) {
			parser.setInput(in, null);
			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					infolist = new ArrayList<WidgetInfo>();

					break;

				case XmlPullParser.START_TAG:

					if (parser.getName().equalsIgnoreCase(WIDGET)) {
						// Attributes are read by position, not by name, so id must come first and
						// container second, which is the order writeXml writes them.
						int widgetid = Integer.parseInt(parser.getAttributeValue(0));
						int container = Integer.parseInt(parser.getAttributeValue(1));

						info = new WidgetInfo(widgetid, container, mPreference);
					}

					break;

				case XmlPullParser.TEXT:

					// The widget state is the element's text, as writeXml writes it.
					if (null != info)
						info.setState(Integer.parseInt(parser.getText()));

					break;

				case XmlPullParser.END_TAG:

					if (parser.getName().equalsIgnoreCase(WIDGET)) {
						if (null != info) {
							// infolist was created at START_DOCUMENT, so it already exists here.
							infolist.add(info);
							info = null;
						}
					}

					break;
				}

				type = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether a bad number, a null stream or malformed XML, discards the
			// partly built list, so callers get null rather than a partial result.
			infolist = null;
		}

		return infolist;		
	}
	
	public void writeXml(List<WidgetInfo> infolist) {	
	
		XmlSerializer serializer = Xml.newSerializer();			
		
		FileWriter fw = null;
		try {
			// FileWriter truncates the existing file, so the previous contents are lost even if
			// serialization later fails.
			fw = new FileWriter(mfile);
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
		
		try {
			serializer.setOutput(fw);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", MAP);
			// For example, two entries give MAP number="2". parse never reads this count, because
			// it counts the widget elements instead.
			serializer.attribute("", NUM, String.valueOf(infolist.size()));
			for (WidgetInfo wid : infolist) {
				serializer.startTag("", WIDGET);
				serializer.attribute("", WIDGETID, String.valueOf(wid.getWidgetId()));
				serializer.attribute("", WIDGETCONTAINER, String.valueOf(wid.getContainer()));
				
				// The widget state is stored as the element's text content
				serializer.text(String.valueOf(wid.getState()));
				serializer.endTag("", WIDGET);
			}
			serializer.endTag("", MAP);
			serializer.endDocument();
			
			fw.flush();
			fw.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}	
	}
}
