/*
 * Extends the public join parameters with the Android context and the transport, retry, loss and
 * reporting settings an adapter is given. ABRTC copies the context, proxy URI, report interval,
 * receive mode, user and room from it.
 */
package org.jaltavia.sdk.adapter;

import android.content.Context;
import org.jaltavia.sdk.BRTCDef;

/**
 * What an adapter is created with and joins with, beyond the public parameters.
 */
public class BRTCInternalParams extends BRTCDef.BRTCParams {
    public Context context;
    /** JSON, as for setExtraParameters. */
    public String extraParams;
    public String proxyInfoReqUri = "";
    /** Seconds between statistics reports. */
    public int reportInterval = 2;
    /**
     * True by default, so streams are received at once unless the caller turns it off.
     */
    public boolean autoRecvMode = true;
    public int videoLoss, audioLoss, downVideoLoss, downAudioLoss;
    public int videoFrameRate, videoInterval, audioInterval;
    public int retryInterval, retryTimes;
    /** Opus redundancy; 0 keeps the engine's. */
    public int audioRedundancy;
    /** The proxy servers, as JSON. */
    public String services;
    public long timestampDiff;
    public boolean isSpeedConnect, enableLogReport;
}
