/*
 * Callback that draws one chunk's unit range into a clip rectangle, given the bounds, orientation,
 * pixel count and rates computed by the line view.
 */
package com.peltadex.model.view;

import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface ChunkRenderer {

	void paint(Graphics2D g, Rectangle clip, Rectangle bounds, int orientation, LineChunk chunk, LineModel model, 
			long unitOfs, long unitEnd, int numPixels, double pxPerSec, double unitsPerPixel);
	
}
