/*
 * Marker type combining the SyncManager role with audio processing.
 */
package com.peltadex.audio.impl;

import com.peltadex.audio.AudioProcessor;

public abstract interface SyncTarget extends SyncManager, AudioProcessor
{
}
