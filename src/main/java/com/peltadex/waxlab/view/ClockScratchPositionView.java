/*
 * Draws a circular turntable-style display of an audio scratch player's state: tempo, pitch,
 * elapsed and remaining time, rotation and beat counters, a progress ring, a spinning arrow and
 * beat markers. Each paint call first copies the player and model values into protected fields,
 * then runs an ordered array of inner renderers that read only those fields and the geometry
 * cached by setBounds. The renderer array is rebuilt by refresh, and several renderers copy their
 * paint when they are constructed, so the enable flags and most paint setters only show after
 * refresh. getEffectivePitch smooths pitch over a ring buffer and computes at most one new sample
 * per paint, because paint clears its cached flag.
 */
package com.peltadex.waxlab.view;

import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.view.AbstractView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.LinkedList;

public class ClockScratchPositionView extends AbstractView implements ScratchPositionView{
	
	/**
	 * One full turn in radians. It turns rotation and bar fractions into angles.
	 */
	protected static final double MATH_2_PI = Math.PI * 2;
	protected static final double MATH_2_PI_POS = Math.PI * 2;
	protected static final double MATH_2_PI_NEG = -Math.PI * 2;
	
	protected static final double ROTATION = Math.PI * 2;
	/**
	 * Angles are measured for the sin/cos layout used by paintClockPositionLine and
	 * paintClockPositionPoly, where y grows downward. PI gives cos -1, which points to the top
	 * edge. 0 points to the bottom, PI/2 to the right and 3PI/2 to the left.
	 */
	protected static final double NORTH = Math.PI;
	protected static final double SOUTH = 0;
	protected static final double EAST = Math.PI / 2;
	protected static final double WEST = Math.PI / 2 * 3;
	
	protected static final Color DEFAULT_CLOCK_BACK_COLOR = new Color(0xF0, 0xF0, 0xF0);
	
	protected static final Color DEFAULT_NORTH_COLOR = new Color(0x60, 0xC0, 0X40);
	protected static final Color DEFAULT_SOUTH_COLOR = new Color(0xC0, 0x40, 0X40);
	protected static final Color DEFAULT_EAST_COLOR = new Color(0x85, 0xA6, 0XC0);
	protected static final Color DEFAULT_WEST_COLOR = new Color(0xB1, 0xB1, 0X20);
	
	/**
	 * Width in pixels of the outer ring where the track progress arc and the edge ticks are
	 * visible.
	 */
	protected static final int DEFAULT_OUTER_THICKNESS = 12;
	
	
	private AudioScratchPlayer scratchPlayer;
	
	private double frameRate;
	private boolean clockwise;
	
	/**
	 * Milliseconds of player position that make up one full turn of the arrow. The constructor
	 * sets it to 1800.
	 */
	private double rotationMillis;
	
	/**
	 * Radians of arrow angle per millisecond, derived by refreshFactor. It is negative when
	 * clockwise because a falling angle moves clockwise on screen in this layout.
	 */
	private double factor;
	
	private boolean autoHide;
	
	private AbstractRenderer[] renderers;
	
	/**
	 * Model values copied at the start of each paint. modelDuration is -1 when there is no model,
	 * and the duration-based renderers skip in that case.
	 */
	protected double modelAnchor;
	protected double modelBPM;
	protected double modelDuration;
	protected double modelPosition;
	protected double modelOrigin;
	
	/**
	 * Player values copied at the start of each paint. All of them are zero when there is no
	 * player.
	 */
	protected double playerOffset;
	protected double playerOrigin;
	protected double playerPosition;
	protected double playerVelocity;
	protected double relativePitch;
	
	/**
	 * Value from the last accepted pitch evaluation. pitchComputed stops a second update within
	 * the same paint.
	 */
	private double effectivePitch;
	private boolean pitchComputed;
	
	/**
	 * The ring buffer holds the last pitchSize samples. pitchHead is the next slot to write, and
	 * pitchWait counts the frames left before the spread is tested again.
	 */
	private double pitchTolerance = 0.15;
	private int pitchSize = 10;
	private double[] pitchQueue;
	private int pitchHead;
	private int pitchWait;
	
	protected int width;
	protected int height;
	protected double mxd;
	protected double myd;
	protected int mxi;
	protected int myi;
	/**
	 * Half-size of the centre disc and base width of the arrow and markers, rounded to an even
	 * number in setBounds.
	 */
	protected int cw;
	protected int ch;
	
	private WaxLabViewSettings viewSettings;
	
	private Paint outerBackground = Color.LIGHT_GRAY;
	protected int outerThickness = DEFAULT_OUTER_THICKNESS;
	/**
	 * Always kept at twice outerThickness. setOuterThickness updates both values so the ring inset
	 * and the tick length stay consistent.
	 */
	protected int outerThickness2 = outerThickness * 2;
	
	private Paint clockBackground = DEFAULT_CLOCK_BACK_COLOR;
	private Paint clockArrowPaint = Color.BLACK;
	private Paint centerBackground = Color.GRAY;
	private Paint centerOutlinePaint = Color.DARK_GRAY;
	
	private Paint textPaint = Color.GRAY;
	private Font largeFont = new Font( Font.MONOSPACED, Font.BOLD, 24 );
	private Font mediumFont = new Font( Font.MONOSPACED, Font.BOLD, 16 );
	private Font smallFont = new Font( Font.MONOSPACED, Font.BOLD, 14 );
	
	private Paint crosshairPaint = Color.BLACK;
	
	private Paint positionArcPaint = Color.GRAY;
	
	protected Color northColor = DEFAULT_NORTH_COLOR;
	protected Color eastColor = DEFAULT_EAST_COLOR;
	protected Color southColor = DEFAULT_SOUTH_COLOR;
	protected Color westColor = DEFAULT_WEST_COLOR;
	
	private double thicknessNorth = 0.3;
	private double thicknessEast = 0.3;
	private double thicknessSouth = 0.3;
	private double thicknessWest = 0.3;
	
	/**
	 * The radar draws this many beat wedges. distanceColors is indexed first by beat within the
	 * bar (0 to 3, north to west) and then by fade step.
	 */
	private int maxRadarBeats = 4;
	private Paint[][] distanceColors;
	private double radarThickness = 0.3;
	
	/**
	 * The createRenderers method reads these flags, so changing one needs a refresh before it
	 * shows.
	 */
	private boolean rotationCountRendererEnabled = true;
	private boolean beatCountRendererEnabled = true;
	private boolean beatRadarRendererEnabled = true;
	private boolean beatCompassLineRendererEnabled = true;
	private boolean beatCompassPolyRendererEnabled = false;
	
	/**
	 * setPitchSize allocates the pitch ring buffer before any paint. The fade arrays are built
	 * from the colours as they are now, so later changes to northColor and the other compass
	 * colours do not reach the radar. refresh runs last, once every field the renderers copy has
	 * its value.
	 */
	public ClockScratchPositionView(){
		super();
		setRotationMillis( 1800 );
		setClockwise( true );
		setPitchSize( pitchSize );
		
		int colorCount = 20;
		Paint[] distanceColorsNorth = createFadeInColorArray( northColor, colorCount );
		Paint[] distanceColorsEast = createFadeInColorArray( eastColor, colorCount );
		Paint[] distanceColorsSouth = createFadeInColorArray( southColor, colorCount );
		Paint[] distanceColorsWest = createFadeInColorArray( westColor, colorCount );
		distanceColors = new Paint[][] { distanceColorsNorth, distanceColorsEast, distanceColorsSouth, distanceColorsWest };
		
		refresh();
	}

	@Override
	public void setBounds(Rectangle bounds) {
		super.setBounds(bounds);
		
		width = bounds.width;
		height = bounds.height;
		mxd = (double) width / 2;
		myd = (double) height / 2;
		mxi = (int) Math.round( mxd );
		myi = (int) Math.round( myd );
		cw = (int) Math.round( (double) width / 30 ) / 2 * 2;
		ch = (int) Math.round( (double) height / 30 ) / 2 * 2;
		
	}

	@Override
	public void paint(Graphics2D g) {
		// Reads the field once into a local so that all values in this frame come from the same
		// player.
		AudioScratchPlayer player = scratchPlayer;
		if( player != null ){
			AudioScratchModel model = player.getAudioScratchModel();
			if( model != null ){
				modelAnchor = model.getAnchor();
				modelBPM = model.getBPM();
				modelDuration = model.getDuration();
				modelOrigin = model.getOrigin();
			}
			else{
				modelAnchor = 0;
				modelBPM = 0;
				modelDuration = -1;
				modelOrigin = 0;
			}
			playerOffset = player.getOffset();
			playerOrigin = player.getOrigin();
			playerPosition = player.getPosition();
			playerVelocity = player.getVelocity();
			relativePitch = player.getPitch();
		}
		else{
			// With autoHide set and no player, nothing at all is drawn, not even the background.
			if( autoHide ) return;
			modelAnchor = 0;
			modelBPM = 0;
			modelDuration = -1;
			modelOrigin = 0;
			playerOffset = 0;
			playerOrigin = 0;
			playerPosition = 0;
			playerVelocity = 0;
			relativePitch = 0;
		}
		// Track position in milliseconds relative to the model anchor. The time, progress and beat
		// renderers all use this value.
		modelPosition = playerOffset - modelAnchor;
		// Cleared each frame so that the first getEffectivePitch call in this frame takes one new
		// sample. The pitch and tempo renderers then share that result.
		pitchComputed = false;
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		// Renderers run in array order, and each one paints over the ones before it.
		for( ScratchPositionRenderer renderer : renderers ) renderer.paint( g );
	}
	
	/**
	 * Draws a radius from the centre to the ellipse edge in direction alpha. Example: alpha NORTH
	 * with mx = my = 150 gives sin 0 and cos -1, so the line runs from (150,150) to (150,0).
	 */
	protected void paintClockPositionLine(Graphics2D g, double alpha, double mx, double my, int cw, int ch){
		double sin = Math.sin( alpha );
		double cos = Math.cos( alpha );
		
		double rx = mx + sin * mx;
		double ry = my + cos * my;
		g.drawLine( (int) Math.round( mx ), (int) Math.round( my ), (int) Math.round( rx ), (int) Math.round( ry ) );
		
	}

	/**
	 * Fills a four-sided band from the centre to the ellipse edge, offset on each side by
	 * (cos*cw*thick, sin*ch*thick), which is perpendicular to the direction. Example: alpha NORTH,
	 * cw 10 and thick 0.6 give dx -6 and dy 0, so the result is a 12-pixel-wide bar from the
	 * centre up to the top.
	 */
	protected void paintClockPositionPoly(Graphics2D g, double alpha, double mx, double my, int cw, int ch, double thick){
		double sin = Math.sin( alpha );
		double cos = Math.cos( alpha );
		
		double rx = mx + sin * mx;
		double ry = my + cos * my;
		double dx = cos * cw * thick;
		double dy = sin * ch * thick;
		
		int[] xp = new int[]{
			(int) Math.round( mx - dx ),
			(int) Math.round( mx + dx ),
			(int) Math.round( rx + dx ),
			(int) Math.round( rx - dx )
		};
		int[] yp = new int[]{
			(int) Math.round( my + dy ),
			(int) Math.round( my - dy ),
			(int) Math.round( ry - dy ),
			(int) Math.round( ry + dy )
		};
		g.fillPolygon( xp, yp, 4 );

	}

	/**
	 * Formats milliseconds as minutes, two-digit seconds and tenths, truncating toward zero and
	 * putting the sign in front. Example: 75300 gives 753 tenths, 75 seconds and 1 minute, so the
	 * result is "1:15.3". -5300 gives "-0:05.3".
	 */
	protected String formatTrackPosition(double tpm){
		long digits;
		String posStr;
		if( tpm < 0 ){
			digits = (long)(-tpm/100.0);
			posStr = "-";
		}
		else{
			digits = (long)(tpm/100.0);
			posStr = "";
		}
		long secs = digits / 10;
		if( secs < 60 ){
			// Adding 100 and dropping the first character zero-pads the seconds to two digits, so
			// 5 becomes "05".
			posStr = posStr + "0:" + Integer.toString( 100 + (int) secs ).substring( 1 ) + "." + Integer.toString((int)(digits % 10 ) );
		}
		else {
			long mins = secs / 60;
			posStr = posStr + Long.toString( mins ) + ":" + Integer.toString( 100 + (int) ( secs % 60 ) ).substring( 1 ) + "." + Integer.toString((int)(digits % 10 ) );
		}
		
		return posStr;
	}
	
	protected String formatPitch(double pit){
		// Rounds the value and divides it by ten, so 12.34 shows as "+1.2%". A result of exactly
		// zero shows as "0.0%" with no sign.
		pit = Math.round( pit ) / (double) 10;
		if( pit > 0 ) return  "+" + Double.toString( pit ) + '%';
		else if( pit < 0 ) return Double.toString( pit ) + '%';
		return "0.0%";
	}
	protected String formatRotations(double rots){
		// Shows whole turns, then the quarter turn within the current turn, both truncated toward
		// zero. Example: 2.6 becomes "2:2".
		return Integer.toString( (int) rots ) + ":" + Integer.toString( (int) ( ( rots * 4 ) % 4 ) );
	}
	
	protected String formatBeats(double beats){
		int count = (int) beats;
		// Shows bars of four beats and the beat within the bar. Example: 9.7 beats truncates to 9
		// and becomes "2:1".
		return Integer.toString( count / 4 ) + ":" + Integer.toString( count % 4 );
	}
	
	/**
	 * Adds frameRate times velocity times relativePitch to the ring buffer. Once pitchWait reaches
	 * zero, it tests the spread of the first pitchSize slots. If that spread, taken relative to
	 * the mid value when the mid value's magnitude is above 1, is under pitchTolerance, the mid
	 * value is adopted and the next test waits pitchSize frames. Otherwise the previous value
	 * stays. Example: samples from 99 to 101 give a spread of 2/100 = 0.02, so 100 is accepted.
	 */
	public double getEffectivePitch() {
		if( pitchComputed ) return effectivePitch;
		
		double sample = frameRate * playerVelocity * relativePitch;
		pitchQueue[pitchHead] = sample;
		pitchHead = ( pitchHead + 1 ) % pitchSize;
		if( pitchWait > 0 ) {
			--pitchWait;
		}
		else {
			// Slots that have not been written since allocation still hold zero and count toward
			// the spread.
			double min = pitchQueue[0];
			double max = pitchQueue[0];
			for( int i = 1; i < pitchSize; i++ ){
				sample = pitchQueue[i];
				if( sample < min ) min = sample;
				if( sample > max ) max = sample;
			}
			double dif = Math.abs( max - min );
			double avg = ( max + min ) / 2;
			double abs = Math.abs( avg );
			if( abs > 1 ) dif /= abs;
			if( dif < pitchTolerance ){
				effectivePitch = avg;
				pitchWait = pitchSize;
			}
		}
		pitchComputed = true;
		return effectivePitch;
	}
	
	public void flush() {
	}
	
	public double getRotationMillis() {
		return rotationMillis;
	}
	

	/**
	 * The arrow speed and the rotation counters both depend on this, so factor is recalculated
	 * right away.
	 */
	public void setRotationMillis(double rotationMillis) {
		this.rotationMillis = rotationMillis;
		refreshFactor();
	}
	

	public boolean isClockwise() {
		return clockwise;
	}
	

	public void setClockwise(boolean clockwise) {
		this.clockwise = clockwise;
		refreshFactor();
	}
	
	protected void refreshFactor(){
		// Example: 1800 ms per turn gives about 0.00349 radians per millisecond, negated when
		// clockwise.
		double value = MATH_2_PI / rotationMillis;
		if( clockwise ) value = -value;
		factor = value;
	}
	

	public Paint getCenterBackground() {
		return centerBackground;
	}
	

	/**
	 * The ClockCenterRenderer reads centerBackground and centerOutlinePaint at paint time, so a
	 * change shows on the next paint without refresh.
	 */
	public void setCenterBackground(Paint centerBackground) {
		this.centerBackground = centerBackground;
	}

	/** @return The <code>AudioScratchPlayer</code> associated with this <code>ScratchPositionView</code>. */
	@Override
	public AudioScratchPlayer getScratchPlayer() {
		return scratchPlayer;
	}

	/**
	 * Sets the <code>AudioScratchPlayer</code> that this <code>ScratchPositionView</code> looks at.
	 * @param scratchPlayer The <code>AudioScratchPlayer</code> to monitor.
	 */
	@Override
	public void setScratchPlayer(AudioScratchPlayer scratchPlayer) {
		// frameRate is only taken from a non-null player. Setting null keeps the previous rate,
		// but paint then shows zero values.
		this.scratchPlayer = scratchPlayer;
		if( scratchPlayer != null ) frameRate = scratchPlayer.getFrameRate();
	}
	
	public int getOuterThickness() {
		return outerThickness;
	}

	/**
	 * The ClockBackgroundRenderer and the OuterCrosshairRenderer read these values each paint, so
	 * the change shows without refresh.
	 */
	public void setOuterThickness(int thickness) {
		outerThickness = thickness;
		outerThickness2 = thickness * 2;
	}

	public Paint getOuterBackground() {
		return outerBackground;
	}

	/**
	 * The renderers copy this paint and the arrow, arc, crosshair and text paints when they are
	 * constructed, so a change here needs refresh before it is drawn. The fonts are read at paint
	 * time.
	 */
	public void setOuterBackground(Paint outerBackground) {
		this.outerBackground = outerBackground;
	}

	public Paint getClockBackground() {
		return clockBackground;
	}

	public void setClockBackground(Paint clockBackground) {
		this.clockBackground = clockBackground;
	}

	public Paint getClockArrowPaint() {
		return clockArrowPaint;
	}

	public void setClockArrowPaint(Paint clockArrowPaint) {
		this.clockArrowPaint = clockArrowPaint;
	}

	public Paint getCenterOutlinePaint() {
		return centerOutlinePaint;
	}

	public void setCenterOutlinePaint(Paint centerOutlinePaint) {
		this.centerOutlinePaint = centerOutlinePaint;
	}

	public Paint getCrosshairPaint() {
		return crosshairPaint;
	}

	public void setCrosshairPaint(Paint crosshairPaint) {
		this.crosshairPaint = crosshairPaint;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	public void setTextPaint(Paint textPaint) {
		this.textPaint = textPaint;
	}

	public Paint getPositionArcPaint() {
		return positionArcPaint;
	}

	public void setPositionArcPaint(Paint positionArcPaint) {
		this.positionArcPaint = positionArcPaint;
	}

	public Font getLargeFont() {
		return largeFont;
	}

	public void setLargeFont(Font largeFont) {
		this.largeFont = largeFont;
	}


	public Font getSmallFont() {
		return smallFont;
	}


	public void setSmallFont(Font smallFont) {
		this.smallFont = smallFont;
	}


	public Font getMediumFont() {
		return mediumFont;
	}


	public void setMediumFont(Font mediumFont) {
		this.mediumFont = mediumFont;
	}
	
	
	/**
	 * Inner, non-static renderers read the enclosing view's snapshot and geometry fields directly.
	 */
	public abstract class AbstractRenderer implements ScratchPositionRenderer {
		
	}
	
	public class BackgroundRenderer extends AbstractRenderer {

		private Paint paint = outerBackground;
		
		@Override
		public void paint(Graphics2D g) {
			g.setPaint( paint );
			// Fills the whole bounds as an ellipse. Later renderers draw over it, so only the
			// outer ring stays visible.
			g.fillArc( 0, 0, width, height, 0, 360 );
		}

		public Paint getPaint() {
			return paint;
		}

		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}
	
	public class TrackAmountRenderer extends AbstractRenderer {

		/**
		 * The renderer copies the view's paint when it is built, and its own setter changes only
		 * this renderer.
		 */
		private Paint paint = positionArcPaint;
		
		@Override
		public void paint(Graphics2D g) {
			double dur = modelDuration;
			double tpm = modelPosition;
			// Draws nothing before the anchor or when the duration is unknown (-1 without a
			// model).
			if( dur > 0 && tpm >= 0 ){
				// The arc starts at 12 o'clock (90°) and sweeps clockwise, since the angle is
				// negative, in proportion to the elapsed time, with a full circle past the end.
				// Example: 30000 of 120000 ms gives -90°, a quarter.
				int angle = tpm > dur ? -360 : (int) ( -360 * tpm / dur );
				g.setPaint( paint );
				g.fillArc( 0, 0, width, height, 90, angle );
			}
		}


		public Paint getPaint() {
			return paint;
		}


		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}
	
	public class ClockBackgroundRenderer extends AbstractRenderer {

		private Paint paint = clockBackground;
		
		@Override
		public void paint(Graphics2D g) {
			g.setPaint( paint );
			// The inset fill covers the middle of the progress arc and the inner half of each
			// tick. It must come after both so that they appear only in the outer ring.
			g.fillArc( outerThickness, outerThickness, width - outerThickness2, height - outerThickness2, 0, 360 );
		}


		public Paint getPaint() {
			return paint;
		}


		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}
	
	public class OuterCrosshairRenderer extends AbstractRenderer {

		private Paint paint = crosshairPaint;
		
		@Override
		public void paint(Graphics2D g) {
			g.setPaint( paint );
			// The four ticks are outerThickness2 long at the midpoints of the edges. The clock
			// background then hides their inner half.
			g.drawLine( mxi, 0, mxi, outerThickness2 );
			g.drawLine( mxi, height, mxi,height - outerThickness2 );
			g.drawLine( 0, myi, outerThickness2, myi );
			g.drawLine( width, myi, width - outerThickness2, myi );
		}


		public Paint getPaint() {
			return paint;
		}


		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}

	public class TrackPositionRenderer extends AbstractRenderer {

		
		private Paint paint = textPaint;
		
		@Override
		public void paint(Graphics2D g) {
			String posStr = formatTrackPosition( modelPosition );
			g.setPaint( paint );
			g.setFont( largeFont );
			FontMetrics fm = g.getFontMetrics();
			// Half the ascent is added so that the text sits roughly centred on the 13/20-height
			// line.
			int y = (height * 13 / 20) + fm.getAscent() / 2;
			g.drawString( posStr, (int)Math.round( mxd - fm.stringWidth( posStr ) / (double) 2 ), y );
			// The remaining time is drawn only while the position is within the track. A duration
			// of -1 always fails this test.
			if( !( modelPosition >= 0 && modelPosition <= modelDuration ) ) return;
			
			// A negative value shows as time left. Example: 30000 of 120000 ms gives -90000, shown
			// as "-1:30.0".
			double rem = modelPosition - modelDuration;
			posStr = formatTrackPosition( rem );
			g.setFont( smallFont );
			fm = g.getFontMetrics();
			y = (height * 18 / 23) + fm.getAscent() / 2;
			g.drawString( posStr, (int)Math.round( mxd - fm.stringWidth( posStr ) / (double) 2 ), y );
		}


		public Paint getPaint() {
			return paint;
		}


		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}
	
	public class RotationCountRenderer extends AbstractRenderer {

		private Paint paint = textPaint;
		
		@Override
		public void paint(Graphics2D g) {
			// Counts arrow turns since the player origin. It is drawn at x = one quarter of the
			// width, on the vertical centre.
			double rots = ( playerPosition - playerOrigin ) / rotationMillis;
			String rotStr = formatRotations( rots );
			g.setFont( mediumFont );
			FontMetrics fm = g.getFontMetrics();
			// Puts the centre of the font's line height on the view's vertical middle.
			int y = (int) ( height / (double) 2 - fm.getHeight() / (double) 2 + fm.getAscent() );
			g.setPaint( paint );
			g.drawString( rotStr, (int) Math.round( mxd * 0.5 - fm.stringWidth( rotStr ) / (double) 2 ), y );
		}


		public Paint getPaint() {
			return paint;
		}


		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}

	public class BeatCountRenderer extends AbstractRenderer {

		private Paint paint = textPaint;
		
		@Override
		public void paint(Graphics2D g) {
			double bpm = modelBPM;
			// This guard also rejects NaN and negative values. Beat counting needs a known tempo.
			if( !( bpm > 0 ) ) return;
			
			// Milliseconds times beats per minute, divided by 60000, gives beats. Example: 10000
			// ms at 120 BPM is 20 beats, shown as "5:0" at three quarters of the width.
			double beats = (modelPosition - modelOrigin) * bpm / 60000.0;
			String beatStr = formatBeats( beats );
			g.setFont( mediumFont );
			FontMetrics fm = g.getFontMetrics();
			int y = (int) ( height / (double) 2 - fm.getHeight() / (double) 2 + fm.getAscent() );
			g.setPaint( paint );
			g.drawString( beatStr, (int) Math.round( mxd * 1.5 - fm.stringWidth( beatStr ) / (double) 2 ), y );
		}


		public Paint getPaint() {
			return paint;
		}


		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}
	
	public class TrackPitchRenderer extends AbstractRenderer {
		
		private Paint paint = textPaint;

		@Override
		public void paint(Graphics2D g) {
			// Shares the value that the tempo renderer also uses in this frame. It is drawn small
			// near the top, at 4/20 of the height.
			double pit = getEffectivePitch();
			String pitStr = formatPitch( pit );
			g.setFont( smallFont );
			FontMetrics fm = g.getFontMetrics();
			int y = (height * 4 / 20) + fm.getAscent() / 2;
			g.setPaint( paint );
			g.drawString( pitStr, (int)Math.round( mxd - fm.stringWidth( pitStr ) / (double) 2 ), y );
		}

		public Paint getPaint() {
			return paint;
		}

		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}
	
	public class TrackTempoRenderer extends AbstractRenderer {
		
		private Paint paint = textPaint;
		
		@Override
		public void paint(Graphics2D g) {
			double bpm = modelBPM;
			if( !( bpm > 0 ) ) return;
			
			double pit = getEffectivePitch();
			// The tempo is scaled by pitch/100 and kept in tenths. Example: 128 BPM with pitch
			// 1012 gives 1295.36, which rounds to 1295 and shows as "129.5".
			long rnd = Math.round( bpm * pit / 100 );
			// The absolute value keeps the tenths digit free of a minus sign, and adding 10 then
			// cutting the first character yields a single digit.
			String bpmStr = Integer.toString( (int) (rnd / 10) ) + "." + Integer.toString( 10 + (int) Math.abs( rnd % 10 ) ).substring( 1 );
			g.setFont( largeFont );
			FontMetrics fm = g.getFontMetrics();
			int y = (height * 6 / 20) + fm.getAscent() / 2;
			g.setPaint( paint );
			g.drawString( bpmStr, (int)Math.round( mxd - fm.stringWidth( bpmStr ) / (double) 2 ), y );
		}

		public Paint getPaint() {
			return paint;
		}

		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}
	
	public class ClockArrowRenderer extends AbstractRenderer {
		
		private Paint paint = clockArrowPaint;
		
		@Override
		public void paint(Graphics2D g) {
			
			// Starts at 12 o'clock and turns factor radians for each millisecond the player has
			// moved from its origin. Example: 450 ms at 1800 ms per turn, clockwise, gives PI -
			// PI/2, which points right.
			double alpha = NORTH + ( playerPosition - playerOrigin ) * factor;
			double thick = 0.6;
			
			g.setPaint( paint );
			paintClockPositionPoly( g, alpha, mxd, myd, cw, ch, thick );

		}

		public Paint getPaint() {
			return paint;
		}

		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
	}
	
	/**
	 * Drawn last so the disc covers the common root of the arrow and the markers.
	 */
	public class ClockCenterRenderer extends AbstractRenderer {
		
		@Override
		public void paint(Graphics2D g) {
			int x = Math.round( mxi - cw );
			int y = Math.round( myi - ch );
			int w = Math.round( cw * 2 );
			int h = Math.round( ch * 2 );
			g.setPaint( centerBackground );
			g.fillArc( x, y, w, h, 0, 360 );
			g.setPaint( centerOutlinePaint );
			g.drawArc( x, y, w, h, 0, 360 );
		}

	}

	public class BeatCompassLineRenderer extends AbstractRenderer {
	
		@Override
		public void paint(Graphics2D g) {
			double bpm = modelBPM;
			if( !( bpm > 0 ) ) return;
			
			// rof is the fraction of the current arrow turn. It keeps the sign of r when the
			// position is before the origin.
			double r = ( playerPosition - playerOrigin ) / rotationMillis;
			double rof = r - (long) r;
			double mpb = 60000.0 / bpm;
			double beats = ( modelPosition - modelOrigin ) / mpb;
			double bars = beats / 4.0;
			
			long bar = (long) bars;
			// The bar's own progress minus the arrow's turn fraction. The four markers turn by
			// this amount relative to the pointer. Example: a bar 0.25 through with rof 0 gives
			// PI/2, so the north marker points right.
			double cbo = bars - bar - rof;
			double alpha = cbo * MATH_2_PI;
			
			//north
			g.setPaint( northColor );
			// The markers are spaced a quarter turn apart, one for each beat of a four-beat bar,
			// in the colour of that beat.
			paintClockPositionLine( g, NORTH + alpha, mxi, myi, cw, ch );
			
			//east
			g.setPaint( eastColor );
			paintClockPositionLine( g, EAST + alpha, mxi, myi, cw, ch );
			
			//south
			g.setPaint( southColor );
			paintClockPositionLine( g, SOUTH + alpha, mxi, myi, cw, ch );
			
			//west
			g.setPaint( westColor );
			paintClockPositionLine( g, WEST + alpha, mxi, myi, cw, ch );
		}
		
	}
	
	public class BeatCompassPolyRenderer extends AbstractRenderer {

		@Override
		public void paint(Graphics2D g) {
			double bpm = modelBPM;
			if( !( bpm > 0 ) ) return;
			
			double r = ( playerPosition - playerOrigin ) / rotationMillis;
			double rof = r - (long) r;
			double mpb = 60000.0 / bpm;
			double beats = ( modelPosition - modelOrigin ) / mpb;
			double bars = beats / 4.0;
			
			long bar = (long) bars;
			double cbo = bars - bar - rof;
			double alpha = cbo * MATH_2_PI;
			
			//north
			g.setPaint( northColor );
			// The same angles as the line version, drawn as bands. Each direction has its own
			// width factor.
			paintClockPositionPoly( g, NORTH + alpha, mxi, myi, cw, ch, thicknessNorth );
			
			//east
			g.setPaint( eastColor );
			paintClockPositionPoly( g, EAST + alpha, mxi, myi, cw, ch, thicknessEast );
			
			//south
			g.setPaint( southColor );
			paintClockPositionPoly( g, SOUTH + alpha, mxi, myi, cw, ch, thicknessSouth );
			
			//west
			g.setPaint( westColor );
			paintClockPositionPoly( g, WEST + alpha, mxi, myi, cw, ch, thicknessWest );
		}
		
	}

	public class BeatRadarRenderer extends AbstractRenderer {

		@Override
		public void paint(Graphics2D g) {
			
			double bpm = modelBPM;
			if( !( bpm > 0 ) ) return;
			
			// rof is the fraction of the arrow turn, and bfr is the fraction of the current beat
			// that has passed.
			double r = ( playerPosition - playerOrigin ) / rotationMillis;
			double rof = r - (long) r;
			
			double rmp = modelPosition - modelOrigin;
			double mpb = 60000.0 / bpm;
			double beats = rmp / mpb;
			
			long beat = (long) beats;
			double bfr = beats - beat;
			
			double rpm = 60000.0 / rotationMillis;
			// Arrow turns per beat, corrected by relativePitch. Example: 1800 ms per turn is 33.3
			// turns per minute, and at 120 BPM and pitch 1 that is about 0.278 turns per beat.
			double rpbr = rpm / bpm / relativePitch;
			// Sets where the current beat's wedge lies relative to the arrow. Each later wedge
			// then moves one beat's worth of rotation further.
			double rob = rof - ( bfr * rpbr );
			double alpha = 0 - ( rob *MATH_2_PI );
			double rpba = rpbr * MATH_2_PI;
			double bedi = bfr;
			
			// The step is flipped to follow the same turn direction as the wedge offset.
			if( rpbr >= 0 ) rpba = -rpba;
			
			for( int i = 0; i < maxRadarBeats; i++) {
				double intens;
				if( i > 0 ) {
					++beat;
					alpha += rpba;
					// The current wedge fades as its beat passes. Wedges for later beats fade more
					// with their distance, capped at the last fade step.
					intens = ( i - bedi ) / maxRadarBeats;
				}
				else {
					intens = bedi;
				}
				
				// The colour set follows the beat's position within its bar, and the absolute
				// value keeps negative beat numbers in range.
				int barBeatIndex = (int) Math.abs( beat ) % 4;
				Paint[] dpc = distanceColors[barBeatIndex];
				int dpn = dpc.length;
				// Higher intensity selects a later, more transparent entry. The index is mirrored
				// if negative and clamped to the array.
				int col = (int) (intens * dpn);
				if( col < 0 ) col = -col;
				if( col >= dpn ) col = dpn - 1;
				g.setPaint( dpc[col] );
				paintClockPositionPoly( g, NORTH + alpha, mxd, myd, cw, ch, radarThickness );
			}
		}
		
	}
	
	protected class FIXmeBeatRenderer extends AbstractRenderer {

		@Override
		public void paint(Graphics2D g) {
			
			double bpm = modelBPM;
			if( !( bpm > 0 ) ) return;
		}
		
	}
	
	/**
	 * Index 0 holds the full colour, and the entries fade toward a transparent copy of the same
	 * RGB.
	 */
	protected Color[] createFadeInColorArray(Color color, int count){
		float[] cc = getColorCompsRGBA( color );
		float r = cc[0];
		float g = cc[1];
		float b = cc[2];
		float a = 0;
		Color colorNone = new Color( r, g, b, a );
		return createColorArray( colorNone, color, count );
	}
	
	protected Color[] createColorArray(Color color1, Color color2, int count){
		float[] ca = getColorCompsRGBA( color1 );
		float[] cb = getColorCompsRGBA( color2 );
		Color[] arr = new Color[count];
		for( int i = 0; i < count; i++){
			// The square root makes the fade fast at first. Example: with count 20, i = 5 gives
			// weight 0.5. Index 0 is exactly color2, and the last index never fully reaches
			// color1.
			float x = (float) i / (float) count;
			x = (float) Math.sqrt( x );
			float z = 1 - x;
			float r = ca[0] * x + cb[0] * z;
			float g = ca[1] * x + cb[1] * z;
			float b = ca[2] * x + cb[2] * z;
			float a = ca[3] * x + cb[3] * z;
			arr[i] = new Color( r, g, b, a );
		}
		return arr;
	}
	
	protected float[] getColorCompsRGBA(Color col){
		float[] arr = new float[4];
		// Each component is scaled from 0..255 to 0..1, as the float Color constructor expects.
		arr[0] = col.getRed() / (float) 255;
		arr[1] = col.getGreen() / (float) 255;
		arr[2] = col.getBlue() / (float) 255;
		arr[3] = col.getAlpha() / (float) 255;
		return arr;
	}
	
	public interface ScratchPositionRenderer {
		
		public void paint(Graphics2D g);
		
	}

	/**
	 * Needed after any change to the enable flags or the copied paints. Existing renderers, and
	 * paints set directly on them, are discarded.
	 */
	public void refresh(){
		renderers = createRenderers();
	}
	
	/**
	 * The list order is the painting order. Each later entry covers earlier ones, so the ring
	 * pieces come first and the arrow and centre disc come last.
	 */
	protected AbstractRenderer[] createRenderers(){
		LinkedList<AbstractRenderer> rendererList = new LinkedList<AbstractRenderer>();
		rendererList.add( new BackgroundRenderer() );
		rendererList.add( new TrackAmountRenderer() );
		rendererList.add( new OuterCrosshairRenderer() );
		rendererList.add( new ClockBackgroundRenderer() );
		if( beatRadarRendererEnabled ) rendererList.add( new BeatRadarRenderer() );
		if( beatCompassLineRendererEnabled ) rendererList.add( new BeatCompassLineRenderer() );
		if( beatCompassPolyRendererEnabled ) rendererList.add( new BeatCompassPolyRenderer() );
		rendererList.add( new TrackPitchRenderer() );
		rendererList.add( new TrackTempoRenderer() );
		if( rotationCountRendererEnabled ) rendererList.add( new RotationCountRenderer() );
		if( beatCountRendererEnabled ) rendererList.add( new BeatCountRenderer() );
		rendererList.add( new TrackPositionRenderer() );
		rendererList.add( new ClockArrowRenderer() );
		rendererList.add( new ClockCenterRenderer() );
		return rendererList.toArray( new AbstractRenderer[rendererList.size()] );
	}
	
	public boolean isRotationCountRendererEnabled() {
		return rotationCountRendererEnabled;
	}

	/**
	 * Like the other enable flags, this takes effect only at the next refresh.
	 */
	public void setRotationCountRendererEnabled(boolean rotationCountRendererEnabled) {
		this.rotationCountRendererEnabled = rotationCountRendererEnabled;
	}

	public boolean isBeatCountRendererEnabled() {
		return beatCountRendererEnabled;
	}

	public void setBeatCountRendererEnabled(boolean beatCountRendererEnabled) {
		this.beatCountRendererEnabled = beatCountRendererEnabled;
	}

	public boolean isBeatRadarRendererEnabled() {
		return beatRadarRendererEnabled;
	}

	public void setBeatRadarRendererEnabled(boolean beatRadarRendererEnabled) {
		this.beatRadarRendererEnabled = beatRadarRendererEnabled;
	}

	public boolean isBeatCompassLineRendererEnabled() {
		return beatCompassLineRendererEnabled;
	}

	public void setBeatCompassLineRendererEnabled(boolean beatCompassLineRendererEnabled) {
		this.beatCompassLineRendererEnabled = beatCompassLineRendererEnabled;
	}

	public boolean isBeatCompassPolyRendererEnabled() {
		return beatCompassPolyRendererEnabled;
	}

	public void setBeatCompassPolyRendererEnabled(boolean beatCompassPolyRendererEnabled) {
		this.beatCompassPolyRendererEnabled = beatCompassPolyRendererEnabled;
	}

	public double getPitchTolerance() {
		return pitchTolerance;
	}

	/**
	 * The largest spread between the smallest and largest queued pitch samples, relative to their
	 * mid value, that still counts as steady.
	 */
	public void setPitchTolerance(double pitchTolerance) {
		this.pitchTolerance = pitchTolerance;
	}

	public int getPitchSize() {
		return pitchSize;
	}

	/**
	 * The size is clamped to at least 1. A larger existing array is reused, and its slots beyond
	 * the new size are ignored. The old samples and pitchWait stay, and only the write head is
	 * reset to 0.
	 */
	public void setPitchSize(int pitchSize) {
		if( pitchSize < 1 ) pitchSize = 1;
		if( pitchQueue == null || pitchQueue.length < pitchSize ){
			pitchQueue = new double[pitchSize];
		}
		pitchHead = 0;
		this.pitchSize = pitchSize;
	}

	public WaxLabViewSettings getViewSettings() {
		return viewSettings;
	}

	/**
	 * Copies each paint and the thickness into the view, then calls refresh so the rebuilt
	 * renderers pick up the copied paints.
	 */
	public void setViewSettings(WaxLabViewSettings viewSettings) {
		this.viewSettings = viewSettings;
		setOuterBackground( viewSettings.getClockOuterBackground() );
		setOuterThickness( viewSettings.getClockOuterThickness() );
		setClockBackground( viewSettings.getClockBackground() );
		setClockArrowPaint( viewSettings.getClockArrowPaint() );
		setCenterBackground( viewSettings.getClockCenterBackground() );
		setCenterOutlinePaint( viewSettings.getClockCenterOutlinePaint() );
		setPositionArcPaint( viewSettings.getClockPositionArcPaint() );
		setCrosshairPaint( viewSettings.getClockCrosshairPaint() );
		setTextPaint( viewSettings.getClockTextPaint() );
		refresh();
	}

	public boolean isAutoHide() {
		return autoHide;
	}

	/**
	 * When set, paint draws nothing while no player is attached.
	 */
	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}
	
}
