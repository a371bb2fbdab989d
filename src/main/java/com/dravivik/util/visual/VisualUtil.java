/*
 * Computes plain point-to-point distance and the distance from a point to a line segment.
 */
package com.dravivik.util.visual;

public class VisualUtil {
	/** no instance */
	private VisualUtil() {
	}

	public static double distance(double ax, double ay, double bx, double by) {
		double gw = Math.abs(bx - ax);
		double gh = Math.abs(by - ay);
		return Math.sqrt(gw * gw + gh * gh);
	}

	/**
	 * Finds C, the projection of P onto the line through A and B, clamps C to the segment's x and
	 * y ranges by snapping to whichever end it passed, then measures P to C. Example: A(0,0),
	 * B(10,0), P(15,3) projects to (15,0), snaps to B, giving about 5.83.
	 */
	public static double distance(double ax, double ay, double bx, double by, double px, double py) {
		double cx;
		double cy;
		if (ay == by) {
			cx = px;
			cy = ay;
		} else if (ax == bx) {
			cx = ax;
			cy = py;
		} else {
			double dx = bx - ax;
			double dy = by - ay;
			// C is the perpendicular foot of P on the line through A and B.
			double t = ((px - ax) * dx + (py - ay) * dy) / (dx * dx + dy * dy);
			cx = ax + t * dx;
			cy = ay + t * dy;
		}
		if (ax < bx) {
			if (cx < ax) {
				cx = ax;
				cy = ay;
			} else if (cx > bx) {
				cx = bx;
				cy = by;
			}
		} else if (cx < bx) {
			cx = bx;
			cy = by;
		} else if (cx > ax) {
			cx = ax;
			cy = ay;
		}
		if (ay < by) {
			if (cy < ay) {
				cx = ax;
				cy = ay;
			} else if (cy > by) {
				cx = bx;
				cy = by;
			}
		} else if (cy < by) {
			cx = bx;
			cy = by;
		} else if (cy > ay) {
			cx = ax;
			cy = ay;
		}
		return VisualUtil.distance(px, py, cx, cy);
	}
}
