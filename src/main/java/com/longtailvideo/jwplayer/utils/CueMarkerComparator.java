package com.longtailvideo.jwplayer.utils;

import com.jwplayer.pub.api.media.markers.CueMarker;

import java.util.Comparator;

public final class CueMarkerComparator implements Comparator {
    @Override
    public final int compare(Object m1, Object m2) {
        // Begin times are strings parsed as floats, so "5" and "5.0" tie; a non-numeric begin
        // throws NumberFormatException.
        int compareValue = Float.compare(Float.parseFloat(((CueMarker) m1).getBegin()), Float.parseFloat(((CueMarker) m2).getBegin()));
        if (compareValue == 0) {
            // On a tie, an "ads" marker sorts after a marker of any other type; two "ads" markers
            // or two non-"ads" markers compare as equal.
            compareValue = Boolean.compare(((CueMarker) m1).getType().equals("ads"), ((CueMarker) m2).getType().equals("ads"));
        }
        return compareValue;
    }
}
