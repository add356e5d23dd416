package pt.iol.iolservice2.android.parsers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the load balancer's XML answer and returns the video server it names: the first text in
 * the document that is not blank. Returns null when there is none.
 */
public class XMLPaserLoadBalance {

    public String parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.TEXT && !parser.isWhitespace()) {
                return parser.getText().trim();
            }
        }
        return null;
    }
}
