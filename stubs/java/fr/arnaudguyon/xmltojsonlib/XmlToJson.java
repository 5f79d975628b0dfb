/* Stand-in for xml-to-json (fr.arnaudguyon.xmltojsonlib), which the registries here do not serve: converts XML text to an org.json tree. */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Converts an XML document to JSON: the root appears under its own name, each element is an
 * object holding its attributes as strings, repeated child names become an array, and
 * non-whitespace text goes under "content". An element at a path given to forceList is an array
 * even when it appears once.
 */
public class XmlToJson {

    private final String xml;
    private final Set<String> forcedLists;

    private XmlToJson(String xml, Set<String> forcedLists) {
        this.xml = xml;
        this.forcedLists = forcedLists;
    }

    /** Creates an XmlToJson for one XML string. */
    public static class Builder {

        private final String xml;
        private final Set<String> forcedLists = new HashSet<String>();

        public Builder(String xml) {
            this.xml = xml;
        }

        /** Makes the elements at path, such as "/root/item", an array even when there is one. */
        public Builder forceList(String path) {
            forcedLists.add(path);
            return this;
        }

        public XmlToJson build() {
            return new XmlToJson(xml, forcedLists);
        }
    }

    /** Returns {rootName: {...}}, or null when the XML cannot be parsed. */
    public JSONObject toJson() {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, null);
            String rootName = parser.getName();
            JSONObject result = new JSONObject();
            result.put(rootName, readElement(parser, "/" + rootName));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the element whose start tag the parser is on, leaving the parser on its end tag. */
    private JSONObject readElement(XmlPullParser parser, String path) throws Exception {
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                JSONObject child = readElement(parser, path + "/" + name);
                Object existing = element.opt(name);
                if (existing == null && forcedLists.contains(path + "/" + name)) {
                    element.put(name, new JSONArray().put(child));
                } else if (existing == null) {
                    element.put(name, child);
                } else if (existing instanceof JSONArray) {
                    ((JSONArray) existing).put(child);
                } else {
                    JSONArray siblings = new JSONArray();
                    siblings.put(existing);
                    siblings.put(child);
                    element.put(name, siblings);
                }
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IllegalStateException("Unexpected end of document");
            }
        }
        String content = text.toString().trim();
        if (!content.isEmpty()) {
            element.put("content", content);
        }
        return element;
    }
}
