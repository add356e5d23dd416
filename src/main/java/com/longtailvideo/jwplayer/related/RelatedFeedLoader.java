/*
 * Fetches and parses related feeds and maps failures to reported error codes. createJsonRequest
 * and createXmlRequest build Volley GET requests whose success callbacks parse the body and whose
 * error callback is onFeedError. Both parsers hand feed data to the listener before the item list,
 * so onFeedData has run by the time onFeedLoaded uses it. Each failure is reported through
 * errorReporter with its own code.
 */
package com.longtailvideo.jwplayer.related;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelperFactory;
import com.longtailvideo.jwplayer.bridge.events.errors.ErrorReporter;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class RelatedFeedLoader {
    /**
     * Always the controller passed to the constructor; it receives the parsed results.
     */
    public RelatedListener listener;
    public ErrorReporter errorReporter;

    public RelatedFeedLoader(RelatedController relatedController, ErrorReporter errorReporter) {
        this.listener = relatedController;
        this.errorReporter = errorReporter;
    }

    public final void reportEmptyFeed() {
        this.errorReporter.reportError("Error code: 302602 Related playlist returned is empty", 302602);
    }

    /**
     * Maps a Volley failure to an error code; failures matching none of the cases below are not
     * reported.
     */
    public final void onFeedError(VolleyError error) {
        // A runtime cause with "Bad URL" in its message counts as a malformed URL and stops
        // further checks.
        if (error.getCause() instanceof RuntimeException
                && error.getMessage() != null
                && error.getMessage().contains("Bad URL")) {
            this.errorReporter.reportError("Error code: 302003 Related malformed URL", 302003);
            return;
        }

        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // Status codes 400 to 499 and 500 to 599 each have their own code; responses outside
            // those ranges report nothing here.
            if (response.statusCode >= 400 && response.statusCode <= 499) {
                this.errorReporter.reportError("Error code: 302400 Related Feed NetworkError", 302400);
            }
            if (error.networkResponse.statusCode >= 500 && error.networkResponse.statusCode <= 599) {
                this.errorReporter.reportError("Error code: 302599 Related Feed NetworkError", 302599);
            }
        }
        // A timeout is checked separately from the status code, so it is reported even when a
        // response object exists.
        if (error instanceof TimeoutError) {
            this.errorReporter.reportError("Error code: 302001 Related Feed NetworkError", 302001);
        }
    }

    /**
     * A null or empty body counts as an empty feed; parser setup, SAX and IO failures all map to
     * the XML parsing error.
     */
    public final void parseXmlFeed(final String response) {
        try {
            if (response != null && !response.isEmpty()) {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                SAXParser saxParser = parserFactory.newSAXParser();
                XMLReader reader = saxParser.getXMLReader();
                // Keep external entities out of the feed where the parser allows it.
                try {
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                }
                RelatedFeedHandler handler = new RelatedFeedHandler();
                reader.setContentHandler(handler);

                InputSource is = new InputSource(new StringReader(response));
                is.setEncoding("UTF-8");
                reader.parse(is);
                List items = handler.items;
                PlaylistItemJsonHelper helper = PlaylistItemJsonHelperFactory.create();
                JSONObject feedData = null;
                try {
                    // Feed data for XML feeds is the parsed item list wrapped under "feed_data",
                    // since XML gives no separate feed object.
                    feedData = new JSONObject().put("feed_data", helper.listToJson(items));
                    this.listener.onFeedData(feedData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.listener.onFeedLoaded(items);
            } else {
                this.reportEmptyFeed();
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            this.errorReporter.reportError("Error code: 302601 Related Feed XML Parsing Error", 302601);
        }
    }

    public final JsonObjectRequest createJsonRequest(String url) {
        return new JsonObjectRequest(Request.Method.GET, url, null, this::parseJsonFeed, this::onFeedError);
    }

    public final StringRequest createXmlRequest(String url) {
        return new StringRequest(Request.Method.GET, url, this::parseXmlFeed, this::onFeedError);
    }

    /**
     * The whole JSON response is the feed data, and items are read from its "playlist" array; a
     * null response is ignored.
     */
    public final void parseJsonFeed(JSONObject response) {
        if (response != null) {
            this.listener.onFeedData(response);
            PlaylistItemJsonHelper helper = PlaylistItemJsonHelperFactory.create();
            try {
                // A missing or malformed "playlist" array gives the JSON parsing error, after
                // onFeedData has already received the response.
                List items = helper.listFromJson(response.getJSONArray("playlist"));

                this.listener.onFeedLoaded(items);
            } catch (JSONException e) {
                this.errorReporter.reportError("Error code: 302611 Related Feed JSON Parsing Error", 302611);
            }
        }
    }
}
