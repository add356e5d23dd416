// Stand-in for the Gemius SDK (com.gemius.sdk): what it is given is kept in memory, nothing is sent.
package com.gemius.sdk.usertracking;

/**
 * Where the consent to data processing comes from.
 */
public enum DataProcessingConsentSource {
    CMP
}
