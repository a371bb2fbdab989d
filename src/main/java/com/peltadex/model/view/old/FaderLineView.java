/*
 * Line view contract for a fader chunk and the renderer that draws it.
 */
package com.peltadex.model.view.old;

import com.peltadex.model.FaderChunk;
import com.peltadex.model.view.LineView;

public interface FaderLineView extends LineView {

  FaderChunk getFaderChunk();

  void setFaderChunk(FaderChunk faderChunk);

  FaderModelRenderer getFaderRenderer();

  void setFaderRenderer(FaderModelRenderer faderRenderer);
}
