/*
 * Combines ResultCallback's onResult with a per-sample hook, so one object follows both the on/off
 * outcomes and the live stream.
 */
package com.renledex.restonsdk.interfs;

import com.renledex.restonsdk.domain.RealTimeData;

/**
 * Receives each live sample while realtime data is on, and the results of the on/off calls.
 */
public interface RealtimeDataCallback extends ResultCallback {
    public void handleRealtimeData(RealTimeData data);
}
