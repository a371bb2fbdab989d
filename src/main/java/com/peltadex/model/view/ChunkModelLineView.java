/*
 * Paints a chunk model along one axis of the clip by turning the clip's pixel span into a
 * nanosecond range, asking the model for the intervals in it, and handing each chunk's visible
 * part to a chunk renderer. The inner consumer merges back-to-back intervals that end with the
 * same chunk into one run, so each run is painted once, and the last run is painted after the
 * model call returns. The graphics, the run state and the per-chunk rates live in fields that hold
 * only during paint, so calls must not overlap.
 */
package com.peltadex.model.view;

import com.peltadex.model.ChunkConsumer;
import com.peltadex.model.ChunkInterval;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A minimal chunk model-based line view that delegates chunk rendering to the
 * chunk renderer.
 */
public class ChunkModelLineView extends AbstractLineView {

	protected ChunkModel chunkModel;

	protected ChunkRenderer chunkRenderer;

	protected Graphics2D gr;

	/**
	 * Reused on each paint: getClipBounds fills it in place, and paintChunk reads it for the axis
	 * start and extent.
	 */
	protected Rectangle cr = new Rectangle();

	protected int orient;

	protected boolean horiz;

	// First pixel position.
	protected int fpx;

	// Number of pixels.
	protected int npx;

	// Pixels per second.
	protected double pps;

	// Units (samples) per pixel.
	protected double upp;

	// Nanosecond offset to start from.
	protected long ofs;

	// Nanosecond offset to end.
	protected long end;

	/**
	 * Run being collected by ChunkPainter: its chunk and the nanosecond span covered so far. It is
	 * reset to null before and after each paint.
	 */
	protected LineChunk prevChunk;

	protected long prevOfs;

	protected long prevEnd;

	/**
	 * Reused rectangle handed to the renderer as the chunk's visible part of the clip.
	 */
	protected Rectangle clip = new Rectangle();

	protected final ChunkPainter chunkPainter = new ChunkPainter();

	public ChunkModelLineView() {
	}

	public ChunkModel getChunkModel() {
		return chunkModel;
	}

	public void setChunkModel(ChunkModel chunkModel) {
		this.chunkModel = chunkModel;
	}

	public ChunkRenderer getChunkRenderer() {
		return chunkRenderer;
	}

	public void setChunkRenderer(ChunkRenderer chunkRenderer) {
		this.chunkRenderer = chunkRenderer;
	}

	public void paint(Graphics2D g) {

		ChunkModel chunkModel = this.chunkModel;
		if (chunkModel == null) {
			return;
		}

		cr = g.getClipBounds(cr);

		// Only LEFT_RIGHT and TOP_DOWN are drawn; any other orientation leaves the view blank.
		orient = orientation;
		switch (orient) {
		case LEFT_RIGHT:
			horiz = true;
			fpx = cr.x;
			npx = cr.width;
			break;
		case TOP_DOWN:
			horiz = false;
			fpx = cr.y;
			npx = cr.height;
			break;
		default:
			// Unsupported orientation.
			return;
		}

		pps = zoomRate;
		// The clip's pixel span, converted at the inherited zoom rate into the nanosecond range
		// the model is queried for.
		ofs = LineUtil.getNanoOfs(fpx, pps);
		end = LineUtil.getNanoOfs(fpx + npx, pps);

		try {

			gr = g;
			prevChunk = null;
			chunkModel.getIntervals(ofs, end, chunkPainter);

			// The consumer paints a run only when the next one begins, so the last run is flushed
			// here.
			if (prevChunk != null) {
				paintChunk(prevChunk, prevOfs, prevEnd);
			}
		} finally {
			prevChunk = null;
			gr = null;
		}
	}

	protected class ChunkPainter implements ChunkConsumer {

		public boolean consume(ChunkInterval inter) {

			int count = inter.getChunkCount();
			if (count < 1) {
				return true;
			}

			LineChunk curr = inter.getChunkAt(count - 1);
			// A new run starts when the last chunk differs or the interval does not begin exactly
			// where the run ended; e.g. intervals 0-10 and 10-20 ending in the same chunk become
			// one run 0-20.
			if (curr != prevChunk || inter.getOfs() != prevEnd) {

				// Paint previous chunk, if any.
				if (prevChunk != null) {
					paintChunk(prevChunk, prevOfs, prevEnd);
				}

				prevChunk = curr;
				prevOfs = inter.getOfs();
				prevEnd = inter.getEnd();
			} else {
				// Continue through sequence.
				prevEnd = inter.getEnd();
			}

			return true;
		}

	}

	protected void paintChunk(LineChunk chunk, long interOfs, long interEnd) {

		LineModel model = chunk.getLineModel();
		if (model == null) {
			return;
		}

		int x = cr.x, y = cr.y, w = cr.width, h = cr.height;

		long fpx;
		int num;
		if (horiz) {
			fpx = x;
			num = w;
		} else {
			fpx = y;
			num = h;
		}

		// Find chunk length and position in view.
		long chunkOfs = chunk.getChunkOfs();
		final long chunkLen = chunk.getChunkEnd() - chunkOfs;
		if (chunkLen < 1) {
			return;
		}
		// Pixel offset of the chunk start from the clip start; a chunk starting at or past the
		// clip end draws nothing, and a negative value means it starts before the clip.
		long fpo = LineUtil.getUnitOfs(chunkOfs, pps) - fpx;
		if (fpo >= num) {
			return;
		}

		// Find model bounds.
		long modelOfs = chunk.getModelOfs();
		long modelEnd = modelOfs + chunkLen;
		// If adding the chunk length wraps past Long.MAX_VALUE, cap the end there before clamping
		// to the model end.
		if (modelEnd < modelOfs) {
			modelEnd = Long.MAX_VALUE;
		}
		modelEnd = Math.min(modelEnd, chunk.getModelEnd());

		if (modelEnd <= modelOfs) {
			return;
		}

		// Find units (samples) to paint.
		double unitRate = model.getUnitRate();
		upp = unitRate / pps;

		// Ceil and floor keep only whole units lying inside the model range.
		long unitOfs = (long) Math.ceil(LineUtil.getUnitPos(modelOfs, unitRate));
		long unitEnd = (long) Math.floor(LineUtil.getUnitPos(modelEnd, unitRate));

		long unitLen = Math.min(unitEnd, getUnitLength(chunk, model))
				- unitOfs;
		if (unitLen < 1) {
			return;
		}
		// End pixel of the chunk relative to the clip start, capped at the clip extent.
		long tpo = Math.min(num, fpo + LineUtil.longDivide(unitLen, upp));
		if (tpo < 1) {
			return;
		}
		unitEnd = unitOfs + unitLen;

		// Find pixels to paint.
		if (fpo >= 0) {
			// Truncate full rendering at view end.
			if (tpo < num) {
				num = (int) tpo;
			}

			fpx += fpo;
			num -= fpo;

			if (horiz) {
				x = (int) fpx;
				w = num;
			} else {
				y = (int) fpx;
				h = num;
			}
		} else {
			// Truncate full rendering at view end and view start.
			unitOfs += LineUtil.longMultiply(-fpo, upp);

			if (tpo < num) {
				num = (int) tpo;
				if (horiz) {
					w = num;
				} else {
					h = num;
				}
			}
		}

		clip.x = x;
		clip.y = y;
		clip.width = w;
		clip.height = h;
		chunkRenderer.paint(gr, clip, bounds, orient, chunk, model, unitOfs,
				unitEnd, num, pps, upp);
	}

	protected long getUnitLength(LineChunk chunk, LineModel model) {
		return model.getUnitLength();
	}
}
