// Stand-in for the Gemius SDK (com.gemius.sdk): what it is given is kept in memory, nothing is sent.
package com.gemius.sdk.audience;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An audience event; {@link #sendEvent()} records it in {@link #SENT}.
 */
public class AudienceEvent extends BaseEvent {

    public static final List<AudienceEvent> SENT = Collections.synchronizedList(new ArrayList<>());

    public String scriptIdentifier;
    public final Map<String, String> extraParameters = new LinkedHashMap<>();

    public AudienceEvent(Context context) {
    }

    public void setScriptIdentifier(String identifier) {
        scriptIdentifier = identifier;
    }

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void sendEvent() {
        SENT.add(this);
    }
}
