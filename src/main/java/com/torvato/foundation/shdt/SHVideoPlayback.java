package com.torvato.foundation.shdt;

import com.torvato.foundation.SHContext;

/**
 * Context of a recorded-stream playback, handed back with each IPlaybackListener frame the way SHVideoMonitor is
 * handed back with IMonitorListener frames.
 */
public class SHVideoPlayback extends SHContext {
}
