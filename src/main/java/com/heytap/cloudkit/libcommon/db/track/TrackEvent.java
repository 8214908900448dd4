/*
 * Value holder for one track event: any enum as its type and a parameter map.
 */
package com.heytap.cloudkit.libcommon.db.track;

import java.util.Map;

/** A cloud-layer track event: its type and its parameters. */
public class TrackEvent {
    private final Enum<?> type;
    private final Map<String, Object> params;

    /**
     * The map is kept as passed, not copied, so later changes by the caller show through
     * getParams.
     */
    public TrackEvent(Enum<?> type, Map<String, Object> params) {
        this.type = type;
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Enum<?> getType() {
        return type;
    }
}
