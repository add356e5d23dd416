/*
 * Parses an XML feed with SAX into PlaylistItems, one per item element. startElement opens a
 * builder for each item and reads attribute-based fields, characters collects text between tags,
 * and endElement assigns that text to the open builder and, when an item closes, attaches its
 * captions and adds the built item to items. Elements seen before the first item are ignored
 * because no builder exists yet.
 */
package com.longtailvideo.jwplayer.related;

import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class RelatedFeedHandler extends DefaultHandler {
    public final String itemTag = "item";
    public final String titleTag = "title";
    public final String descriptionTag = "description";
    public final String contentTag = "content";
    public final String thumbnailTag = "thumbnail";
    public final String imageTag = "image";
    public final String sourceTag = "source";
    public final String trackTag = "track";
    public final String guidTag = "guid";
    public final String urlTag = "url";
    /**
     * Created lazily on the first element, so it stays null only when no element was reported at
     * all.
     */
    public List<PlaylistItem> items = null;
    public List<Caption> captions = null;
    /**
     * True between a start tag and the next end tag; text outside that window is not collected.
     */
    public boolean inItem = false;
    /**
     * Text of the current element, emptied at each start tag; for a title element holding "Foo" it
     * is "Foo" when the end tag arrives.
     */
    public String text = "";
    public PlaylistItem.Builder itemBuilder;

    @Override
    public final void characters(char[] ch, int start, int length) {
        if (inItem) {
            text = text + new String(ch, start, length);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        inItem = false;
        if (itemBuilder != null) {
            if (localName.equalsIgnoreCase(titleTag)) {
                itemBuilder.title(text);
            } else if (localName.equalsIgnoreCase(descriptionTag)) {
                itemBuilder.description(text);
            } else if (localName.equalsIgnoreCase(imageTag)) {
                itemBuilder.image(text);
            } else if (localName.equalsIgnoreCase(guidTag)) {
                itemBuilder.mediaId(text);
            } else if (localName.equalsIgnoreCase(itemTag)) {
                // Captions are attached only on the item's own end tag, after every track inside
                // it has been read.
                if (captions != null) {
                    itemBuilder.tracks(captions);
                }

                items.add(itemBuilder.build());
            }
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        inItem = true;
        text = "";
        if (items == null) {
            items = new ArrayList<PlaylistItem>();
        }

        // A new item resets both the builder and its caption list, so nothing carries over from
        // the previous item.
        if (qName.equalsIgnoreCase(itemTag)) {
            itemBuilder = new PlaylistItem.Builder();
            captions = new ArrayList<Caption>();
        } else if (itemBuilder != null) {
            if (localName.equalsIgnoreCase(sourceTag)) {
                itemBuilder.file(attributes.getValue("file"));
            } else if (localName.equalsIgnoreCase(trackTag)) {
                Caption caption = new Caption.Builder().file(attributes.getValue("file")).build();
                if (captions != null) {
                    captions.add(caption);
                }
            } else if (localName.equalsIgnoreCase(contentTag)) {
                itemBuilder.file(attributes.getValue("url"));
            } else if (localName.equalsIgnoreCase(thumbnailTag)) {
                itemBuilder.image(attributes.getValue("url"));
            }
        }
    }
}
