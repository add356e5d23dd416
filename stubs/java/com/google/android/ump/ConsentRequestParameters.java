// Stand-in for Google's User Messaging Platform (consent, com.google.android.ump): no consent service is rebuilt here.
package com.google.android.ump;

/**
 * The parameters of a consent update; none are used.
 */
public class ConsentRequestParameters {

    public static class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
