// Stand-in for Google's User Messaging Platform (consent, com.google.android.ump): no consent service is rebuilt here.
package com.google.android.ump;

/**
 * A consent error. The stand-in never fails, so none is made.
 */
public class FormError {
}
