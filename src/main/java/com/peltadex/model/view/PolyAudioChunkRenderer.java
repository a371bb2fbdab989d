/*
 * Draws audio as one polyline per channel, or a single averaged line in mono mode, across the
 * clip, centered on the middle of the bounds along the value axis. paint reads one value per pixel
 * for the clip plus one pixel on each side and scales the values by half the bounds extent. It
 * then translates the origin and draws the values against a sequence array holding 0, 1, 2 and so
 * on. The sample, value and sequence buffers are kept between calls and only grow.
 */
package com.peltadex.model.view;

import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PolyAudioChunkRenderer implements ChunkRenderer {

	private static final Logger logger = Logger
			.getLogger(PolyAudioChunkRenderer.class.getName());

	/** Sample buffer. */
	private double[] darr;

	/** Polyline value coordinate buffer. */
	private int[] iarr;

	/** Polyline sequence coordinate buffer. */
	private int[] sarr;

	/** Color for mono, and for channels without an entry in colors. */
	private Color color = Color.BLUE;

	/** Array of colors for each audio channel. */
	private Color[] colors = { Color.GREEN, Color.RED };

	/** Single channel if true. */
	private boolean mono;

	private Stroke stroke = StrokeUtil.getInstance().getDefaultStroke();

	public PolyAudioChunkRenderer(int initCapacity) {
		darr = new double[initCapacity];
		iarr = new int[initCapacity];
		sarr = new int[initCapacity];
		// Fills the sequence array with 0 up to capacity-1 so it can serve as pixel positions at
		// once.
		updateSequenceArray(sarr.length);
	}

	public void paint(Graphics2D g, Rectangle clip, Rectangle bounds, int orient, LineChunk chunk,
			LineModel model, long unitOfs,
			long unitEnd, int numPixels, double unitsPerSecond,
			double unitsPerPixel) {
		if (!(model instanceof AudioModel)) {
			return;
		}

		final AudioModel audioModel = (AudioModel) model;

		double framePos = unitOfs;
		long frameLen = audioModel.getFrameLength();
		// Nothing to draw when the start lies past the last frame.
		if (framePos > frameLen - 1) {
			return;
		}

		int x = clip.x, y = clip.y, w = clip.width, h = clip.height;
		final boolean horiz;
		int len;
		int tx, ty;
		switch (orient) {
		case LineView.LEFT_RIGHT:
			horiz = true;
			// One extra point on each side lets the line run past the clip edges; e.g. clip width
			// 300 gives 302 points starting at x-1.
			len = w + 2;
			tx = x - 1;
			ty = bounds.y;
			break;
		case LineView.TOP_DOWN:
			horiz = false;
			len = h + 2;
			tx = bounds.x;
			ty = y - 1;
			break;
		default:
			return;
		}

		final double factor;
		if (horiz) {
			// After translating by tx, ty the origin sits on the bounds' centre line, and a value
			// v is drawn v times half the extent away from it.
			ty += bounds.height / 2;
			factor = bounds.height / 2.0;
		} else {
			tx += bounds.width / 2;
			factor = bounds.width / 2.0;
		}

		if (framePos < 0) {
			// A start before frame 0 is moved to frame 0, and the origin is shifted by the pixels
			// skipped.
			int z = (int) (-framePos / unitsPerPixel);
			switch (orient) {
			case LineView.LEFT_RIGHT:
				tx += z;
				break;
			case LineView.RIGHT_LEFT:
				tx -= z;
				break;
			case LineView.TOP_DOWN:
				ty += z;
				break;
			case LineView.BOTTOM_UP:
				ty -= z;
				break;
			}
			framePos = 0;
		}

		double frameEnd = framePos + len * unitsPerPixel;
		// Clamp to the frames left; e.g. framePos 1000, 10 units per pixel, 3000 frames and 302
		// points would reach 4020, so only 200 points are drawn.
		if (frameEnd > frameLen) {
			len = (int) ((frameLen - framePos) / unitsPerPixel);
		}
		if (len < 1) {
			return;
		}

		int channels = audioModel.getChannels();
		if (channels < 1) {
			return;
		}

		final int sLen = len * channels;
		double[] v = darr;
		if (v.length < sLen) {
			v = new double[sLen];
			darr = v;
		}

		try {
			// Values come interleaved, with the channels of each point together, and the loops
			// below read them by stride; a failed read is logged at FINE and nothing is drawn.
			audioModel.getValues(framePos, unitsPerPixel, v, 0, sLen);
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, e.getMessage(), e);
			}
			return;
		}

		int[] val = iarr;
		if (val.length < len) {
			val = new int[len];
			iarr = val;
		}

		int[] seq = sarr;
		if (seq.length < len) {
			updateSequenceArray(len);
			seq = sarr;
		}

		int loops = mono ? 1 : channels;

		// Stroke and translation are restored in finally so the caller's graphics state survives
		// an exception.
		final Stroke os = g.getStroke();
		g.setStroke(stroke);
		g.translate(tx, ty);
		try {
			for (int c = 0; c < loops; c++) {

				// Mono averages the channels per point and draws one polyline in
				// color.
				if (mono && channels > 1) {
					int o = 0;
					for (int i = 0; i < len; i++) {
						double m = v[o++];
						for (int k = 1; k < channels; k++) {
							m += v[o++];
						}
						val[i] = (int) Math.round(m / channels * factor);
					}
					g.setColor(color);
				} else {
					int o = c;
					for (int i = 0; i < len; i++) {
						val[i] = (int) Math.round(v[o] * factor);
						o += channels;
					}
					// Channels past the end of colors fall back to color.
					g.setColor(c < colors.length ? colors[c] : color);
				}
				if (horiz) {
					g.drawPolyline(seq, val, len);
				} else {
					g.drawPolyline(val, seq, len);
				}
			}
		} finally {
			g.setStroke(os);
			g.translate(-tx, -ty);
		}
	}

	/**
	 * Grows the array to len when needed, otherwise refills its whole existing length, so every
	 * entry equals its index.
	 */
	protected void updateSequenceArray(int len) {
		if (len > sarr.length) {
			sarr = new int[len];
		} else {
			len = sarr.length;
		}
		for (int i = 0; i < len; i++) {
			sarr[i] = i;
		}
	}

	public boolean isMono() {
		return mono;
	}

	public void setMono(boolean mono) {
		this.mono = mono;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color[] getColors() {
		return colors;
	}

	public void setColors(Color[] colors) {
		this.colors = colors;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}
}
