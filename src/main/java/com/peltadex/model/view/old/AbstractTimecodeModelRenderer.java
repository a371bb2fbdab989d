/*
 * Ties a TimecodeChunk to the base renderer. Setting the chunk stores it and also sets it as the
 * line chunk, so the unit rate and units per pixel stay in step.
 */
package com.peltadex.model.view.old;

import com.peltadex.model.TimecodeChunk;

public abstract class AbstractTimecodeModelRenderer extends
    AbstractModelRenderer implements TimecodeModelRenderer {

  protected TimecodeChunk timecodeChunk;

  @Override
  public TimecodeChunk getTimecodeChunk() {
    return timecodeChunk;
  }

  @Override
  public void setTimecodeChunk(final TimecodeChunk timecodeChunk) {
    this.timecodeChunk = timecodeChunk;
    setLineChunk(timecodeChunk);
  }
}
