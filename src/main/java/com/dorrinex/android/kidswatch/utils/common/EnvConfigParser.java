/*
 * Reads an XML stream as UTF-8 into a new EnvConfig with a pull parser. Each start tag, at any
 * depth, is checked against ten known element names. On a match the parser steps once to the
 * following event, and that event's text is stored through the matching setter. Unknown elements,
 * end tags and other events are skipped, and a name seen twice keeps its last value.
 */
package com.dorrinex.android.kidswatch.utils.common;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class EnvConfigParser {

    /**
     * Whatever the parser or Integer.parseInt throws is passed on, so non-numeric imEnvIndex text
     * aborts the whole parse; the stream is not closed here, so the caller owns it.
     */
    public EnvConfig parse(InputStream is) throws Exception {
        EnvConfig config = new EnvConfig();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_TAG:
                if (parser.getName().equals("imEnvIndex")) {
                    // Stepping here moves onto the element's text; the next() at the end of the
                    // loop then moves past it, usually to the end tag.
                    event = parser.next();
                    config.setImEnvIndex(Integer.parseInt(parser.getText()));
                } else if (parser.getName().equals("logUrl")) {
                    event = parser.next();
                    config.setLogUrl(parser.getText());
                } else if (parser.getName().equals("apiUrl")) {
                    event = parser.next();
                    config.setApiUrl(parser.getText());
                } else if (parser.getName().equals("imageUrl")) {
                    event = parser.next();
                    config.setImageUrl(parser.getText());
                } else if (parser.getName().equals("uploadUrl")) {
                    event = parser.next();
                    config.setUploadUrl(parser.getText());
                } else if (parser.getName().equals("appId")) {
                    event = parser.next();
                    config.setAppId(parser.getText());
                } else if (parser.getName().equals("dcUrl")) {
                    event = parser.next();
                    config.setDCUrl(parser.getText());
                } else if (parser.getName().equals("crashLogUrl")) {
                    event = parser.next();
                    config.setCrashLogUrl(parser.getText());
                } else if (parser.getName().equals("h5DankeDomain")) {
                    event = parser.next();
                    config.setH5DankeDomainUrl(parser.getText());
                } else if (parser.getName().equals("h5GatewayDomain")) {
                    event = parser.next();
                    config.setH5GatewayDomainUrl(parser.getText());
                }
                break;
            case XmlPullParser.END_TAG:
                break;
            default:
                break;
            }
            event = parser.next();
        }
        return config;
    }

}
