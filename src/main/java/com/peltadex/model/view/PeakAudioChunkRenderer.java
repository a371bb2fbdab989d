package com.peltadex.model.view;

import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Draws audio peaks centered in the bounds, one line per pixel.
 */
public class PeakAudioChunkRenderer implements ChunkRenderer {

	private static final Logger logger = Logger
			.getLogger(PeakAudioChunkRenderer.class.getName());

	private static final double[] EMPTY_DOUBLE_ARRAY = new double[0];

	/** Audio model being painted. */
	protected AudioModel audioModel;

	/** Channels to process per frame. */
	protected int chs;

	/** Frames per 2d pixel. */
	protected int fpp;

	/** Samples per 2d pixel. */
	protected int spp;

	/** Sample buffer. */
	protected double[] buf;

	/** Min sample value, result value of process(). */
	protected double min;

	/** Max sample value, result value of process(). */
	protected double max;

	protected Color color;

	public PeakAudioChunkRenderer() {
		color = Color.BLACK;
		buf = EMPTY_DOUBLE_ARRAY;
	}

	public void paint(Graphics2D g, final Rectangle cr, Rectangle bounds,
			final int orient, LineChunk chunk, LineModel model,
			final long unitOfs, final long unitEnd, final int numPixels,
			double pxPerSec, final double unitsPerPixel) {

		if (!(model instanceof AudioModel)) {
			return;
		}
		audioModel = (AudioModel) model;

		chs = audioModel.getChannels();
		if (chs < 1) {
			return;
		}

		// Prepare sample buffer for processing values per pixel
		fpp = (int) Math.ceil(unitsPerPixel);
		if (fpp < 1) {
			fpp = 1;
		}
		spp = fpp * chs;
		// The buffer only grows and is reused across paints.
		if (buf.length < spp) {
			buf = new double[spp];
		}

		final int num = numPixels;
		double framePos = unitOfs;
		final long frameEnd = audioModel.getFrameLength();

		g.setColor(color);
		try {
			switch (orient) {
			case LineView.LEFT_RIGHT:
				final double full = bounds.height;
				final double half = full / 2;
				final double mid = bounds.y + half;
				int x = cr.x;
				for (int i = 0; i < num; i++, framePos += unitsPerPixel, x++) {
					if (process(framePos, frameEnd)) {
						// Uses the larger absolute peak. The bar is val * full long, centred on
						// mid, at least 1 pixel; height 100 and val 0.5 draw 50 px from mid - 25.
						final double val = -min > max ? -min : max;
						final int pix = Math.max(1, (int) (val * full));
						g.fillRect(x, (int) (mid - val * half), 1, pix);
					}
				}
				break;
			case LineView.TOP_DOWN:
				int y = cr.y;
				final int h = cr.height;
				final double fullh = bounds.width;
				final double halfh = fullh / 2;
				final double midh = bounds.x + halfh;
				// Iterates over the clip height, not numPixels.
				for (int i = 0; i < h; i++, framePos += unitsPerPixel, y++) {
					if (process(framePos, frameEnd)) {
						double val = -min > max ? -min : max;
						final int pix = Math.max(1, (int) (val * fullh));
						g.fillRect((int) (midh - val * halfh), y, pix, 1);
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected boolean process(double framePos, long frameEnd) throws Exception {

		if (framePos < 0) {
			return false;
		}
		// Skips a pixel before frame 0 or one whose block extends past frameEnd, so a last partial
		// block is not drawn.
		if (framePos + fpp > frameEnd) {
			return false;
		}

		final int len = spp;
		final double[] arr = buf;
		// Samples are interleaved, so the sample index is chs * frame.
		audioModel.get((long) chs * (long) framePos, arr, 0, len);

		// Collect min/max
		double min = 0, max = 0;
		for (int i = 0; i < len; i++) {
			double val = arr[i];
			if (val > max) {
				max = val;
			} else if (val < min) {
				min = val;
			}
		}

		this.min = min;
		this.max = max;

		return true;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
