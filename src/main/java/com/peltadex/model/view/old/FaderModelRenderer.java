/*
 * Renderer contract that adds a fader chunk to LineModelRenderer.
 */
package com.peltadex.model.view.old;

import com.peltadex.model.FaderChunk;

public interface FaderModelRenderer extends LineModelRenderer {

  FaderChunk getFaderChunk();

  void setFaderChunk(FaderChunk faderChunk);
}
