/*
 * Parses an RSS feed string into FullRSS items once, in the constructor, and keeps the XML and the
 * downloaded flag beside them for callers. Each item element is read through the helpers first,
 * text and number, which turn a missing element or attribute into an empty string or 0 instead of
 * failing, and published reformats its date. The item list is filled only there and is handed out
 * as a read-only view.
 */
package com.velrotor.reader.base.parser;

import com.velrotor.reader.base.model.FullRSS;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 feed: channel/item with guid (else link), title, description, link, category,
 * pubDate (RFC 822) and an image as media:content (or enclosure) with url, width and height.
 */
public class FullRSSParser {

    private final String mXml;
    private final boolean mDownloaded;
    private final List<FullRSS> mItems = new ArrayList<>();

    /** downloaded: the XML came from the server just now (not from Storage). */
    public FullRSSParser(String xml, boolean downloaded) throws IOException {
        mXml = xml;
        mDownloaded = downloaded;
        NodeList items;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
            // a malformed feed ends up in the catch below.
            builder.setErrorHandler(new DefaultHandler());
            items = builder.parse(new InputSource(new StringReader(xml))).getElementsByTagName("item");
        } catch (Exception e) {
            // Any parser setup or parse failure is rethrown as IOException with its cause kept, so
            // callers handle one exception type.
            throw new IOException("Invalid RSS feed: " + e.getMessage(), e);
        }
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String link = text(item, "link");
            String guid = text(item, "guid");
            // The factory is not namespace aware by default, so the tag is matched by its
            // qualified name media:content exactly as written.
            Element image = first(item, "media:content");
            if (image == null) {
                image = first(item, "enclosure");
            }
            // An item without a guid uses its link as id; with neither, the id is empty. Width and
            // height are 0 when there is no image element.
            mItems.add(new FullRSS(guid.isEmpty() ? link : guid, text(item, "title"), text(item, "description"), link,
                    text(item, "category"), published(text(item, "pubDate")),
                    image == null ? null : image.getAttribute("url"),
                    new FullRSS.ImageSize(number(image, "width"), number(image, "height"))));
        }
    }

    public List<FullRSS> getFullRSSItems() {
        return Collections.unmodifiableList(mItems);
    }

    public String getXml() {
        return mXml;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    /**
     * Searches all descendants, not only direct children, and returns the first match in document
     * order.
     */
    private static Element first(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    private static String text(Element parent, String tag) {
        Element element = first(parent, tag);
        return element == null ? "" : element.getTextContent().trim();
    }

    /**
     * A missing attribute reads as an empty string, which fails to parse like any other
     * non-number, so both give 0.
     */
    private static int number(Element element, String attribute) {
        try {
            return element == null ? 0 : Integer.parseInt(element.getAttribute(attribute));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm" in the device's time zone; empty when the date is missing or unreadable. */
    private static String published(String pubDate) {
        try {
            // The feed's offset is applied: 13:05 +0200 shows as 11:05 on a device set to UTC.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                    .format(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate));
        } catch (ParseException e) {
            return "";
        }
    }
}
