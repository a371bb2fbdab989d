/*
 * Analyzes a timecode model, and optionally a fader model, into one editor item and attaches it to
 * an editor line in the lab. The constructor builds the analyzers from the models and their
 * limits. execute runs the timecode analysis first. When a fader model was given, it then analyzes
 * the faders, can mirror their targets, can reinterpret them with a curve and config, and merges
 * the moves into the timecode item's model. The wrapped result goes to the Swing event thread.
 * stop cancels the analyzers, and getProgress averages their progress.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.AbstractExecution;
import com.peltadex.editor.FaderModelAnalyzer;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.FaderMoveInterpreter;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.TimecodeModelAnalyzer;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.impl.DefaultFaderClick;
import com.peltadex.editor.impl.DefaultFaderMove;
import com.peltadex.editor.impl.DefaultWaxEditorModel;
import com.peltadex.editor.impl.PeltaDexFaderModelAnalyzer;
import com.peltadex.editor.impl.PeltaDexFaderMoveInterpreter;
import com.peltadex.editor.impl.PeltaDexFaderMoveInterpreterConfig;
import com.peltadex.editor.impl.PeltaDexTimecodeModelAnalyzer;
import com.peltadex.fader.FaderCurve;
import com.peltadex.model.FaderModel;
import com.peltadex.model.TimecodeModel;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.WaxLab;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ScratchAnalyzerTask extends AbstractExecution {

	private static final Logger logger = Logger.getLogger(ScratchAnalyzerTask.class.getName());
	
	private WaxLab waxLab;
	private AbstractWaxLabPanel waxLabPanel;
	private MultiLinePanel linePanel;
	private EditorLine targetLine;
	private TimecodeModel timecodeModel;
	/**
	 * The constructor always builds this analyzer, so stop and getProgress use it without a null
	 * check.
	 */
	private TimecodeModelAnalyzer timecodeModelAnalyzer;
	private FaderModel faderModel;
	/**
	 * Stays null when no fader model is given; each use checks for null, and the task then handles
	 * timecode only.
	 */
	private FaderModelAnalyzer faderModelAnalyzer;
	/**
	 * When true, each click and move target is mirrored as 1 - value, so 0.25 becomes 0.75.
	 */
	private boolean faderReverse;
	private FaderCurve faderCurve;
	/**
	 * May be null, and execute then skips fader interpretation.
	 */
	private PeltaDexFaderMoveInterpreterConfig faderMoveInterpreterConfig;
	
	public ScratchAnalyzerTask(String name, WaxLab waxLab, AbstractWaxLabPanel waxLabPanel, MultiLinePanel linePanel, EditorLine targetLine,
			TimecodeModel tcModel, int maxPoints, double maxErrorRate,
			FaderModel faderModel, int maxFaderPoints, double maxFaderError, boolean faderReverse, FaderCurve faderCurve, PeltaDexFaderMoveInterpreterConfig faderMoveInterpreterConfig) throws IOException {
		
		this.setName(name);
		this.setDescription(name);
		// Stopping is supported through the stop override, which cancels the analyzers.
		this.setStopSupported(true);
		this.setPauseSupported(false);
		
		this.waxLab = waxLab;
		this.waxLabPanel = waxLabPanel;
		this.linePanel = linePanel;
		this.targetLine = targetLine;
		
		this.timecodeModel = tcModel;
		// Built here rather than in execute, so stop and getProgress work before the analysis
		// starts.
		this.timecodeModelAnalyzer = new PeltaDexTimecodeModelAnalyzer(tcModel, maxPoints, maxErrorRate);
		
		this.faderModel = faderModel;
		if (faderModel != null) {
			this.faderModelAnalyzer = new PeltaDexFaderModelAnalyzer(faderModel, maxFaderPoints, maxFaderError);
		}

		this.faderReverse = faderReverse;
		
		this.faderCurve = faderCurve;
		this.faderMoveInterpreterConfig = faderMoveInterpreterConfig;

	}

	protected void execute() throws Exception {
		
		// The item's model is also the one that later receives the fader moves.
		WaxEditorItem waxEditorItem = this.timecodeModelAnalyzer.analyzeTimecodeModel();

		ScratchEditorModel scratchEditorModel = waxEditorItem.getModel();
		int points = scratchEditorModel.getTimecodePointCount();
		double millis = scratchEditorModel.getTimeLength();
		double millisPerPoint = Double.NaN;
		double pointsPerSecond = 0;
		// With zero points, millisPerPoint stays NaN and the rate stays 0, which avoids dividing
		// by zero. Example: 500 points over 10000 ms give 20 ms per point and 50 points per
		// second.
		if (points > 0) {
			millisPerPoint = millis / points;
			pointsPerSecond = points * 1000d / millis;
		}
		logger.info("Number of timecode points: " + points);
		// Rounds to three decimals through Math.round(x * 1000) / 1000; a NaN rounds to 0 and logs
		// as 0.0.
		logger.info(" - Average millis per point: " + Math.round(millisPerPoint * 1000d) / 1000d);
		logger.info(" - Average points per second: " + Math.round(pointsPerSecond * 1000d) / 1000d);

		ScratchEditorModel faderEditorModel = null;
		if (faderModelAnalyzer != null && faderModel != null) {
			faderEditorModel = faderModelAnalyzer.analyzeFaderModel();

			// The statistics are computed only when INFO output would be written.
			if (logger.isLoggable(Level.INFO)) {
				int moveCount = faderEditorModel.getFaderMoveCount();
				double millisPerMove = Double.NaN;
				double movesPerSecond = 0;
				if (moveCount > 0) {
					float faderRate = faderModel.getFrameRate();
					long faderFrames = faderModel.getFrameLength();
					// Frames become milliseconds through the frame rate. Example: 441000 frames at
					// 44100 give 10000 ms, so 200 moves give 50 ms per move and 20 moves per
					// second.
					double faderMillis = (double)faderFrames * 1000 / faderRate;
					millisPerMove = faderMillis / moveCount;
					movesPerSecond = moveCount * 1000d / faderMillis;
				}
				logger.info("Number of fader moves: " + moveCount);
				logger.info(" - Average millis per move: " + Math.round(millisPerMove * 1000d) / 1000d);
				logger.info(" - Average moves per second: " + Math.round(movesPerSecond * 1000d) / 1000d);
			}
			
			// Targets are changed in place on the analyzed moves, before interpretation, so the
			// interpreter sees the mirrored values.
			if (this.faderReverse) {
				
				int moveCount = faderEditorModel.getFaderMoveCount();
				for (int i = 0; i < moveCount; i++) {
					FaderMove move = faderEditorModel.getFaderMoveAt(i);
					
					// Null entries are skipped. Move types other than the two default classes are
					// left unchanged and logged as warnings.
					if (move != null) {
						if (move instanceof DefaultFaderClick) {
							DefaultFaderClick fc = (DefaultFaderClick)move;
							fc.setTargetValue(1 - fc.getTargetValue());
						} else if (move instanceof DefaultFaderMove) {
							DefaultFaderMove fm = (DefaultFaderMove)move;
							fm.setTargetValue(1 - fm.getTargetValue());
						} else if (logger.isLoggable(Level.WARNING)) {
							logger.warning("Unsupported fader move type: " + move.getClass());
						}
					}
				}
				
			}
			
			// Fader move interpreter means that the model would be interpreted if a configuration is available
			FaderMoveInterpreter faderMoveInterpreter = null;
			// An interpreter result replaces the model only when it is non-null; otherwise the
			// analyzed, possibly mirrored, moves are kept.
			if (faderMoveInterpreterConfig != null) { 
				
				faderMoveInterpreter = new PeltaDexFaderMoveInterpreter(faderEditorModel, faderCurve, faderMoveInterpreterConfig);
				ScratchEditorModel interpretedModel = faderMoveInterpreter.interpretFaderMoves();
				if (interpretedModel != null) {
					faderEditorModel = interpretedModel;
				}
				
			}
			
			// The fader moves join the timecode points in the item's model. Both analyzers give
			// offsets in milliseconds from the start of their models.
			int moveCount = faderEditorModel.getFaderMoveCount();
			// Each move is put at its own offset, so the item's model gets the same timing the
			// fader model had.
			for (int i = 0; i < moveCount; i++) {
				scratchEditorModel.putFaderMove(faderEditorModel.getFaderMoveOffsetAt(i),
						faderEditorModel.getFaderMoveAt(i));
			}
		}
		
		// Create waxEditorModel with single waxEditorItem
		final DefaultWaxEditorModel waxEditorModel = new DefaultWaxEditorModel();
		
		// Set model start time for absolute waxEditorItem offsets
		// in this case it is ZERO
		waxEditorModel.setStartTime(0d);

		// The single item sits at offsets relative to the start time of 0 set above.
		waxEditorModel.addItem(waxEditorItem);
		
		// The line and panel changes are queued on the Swing event thread; the captured model is
		// final so the Runnable can use it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The chunk is added to the line before the line is added to the lab, so a newly
				// added line already holds the result.
				targetLine.getMutableChunkModel().addChunk(waxEditorModel);
				
				// Add line to Wax-Lab if not already added
				int lineIndex = waxLab.getLineIndex(targetLine);
				if (lineIndex < 0) {
					// The count is taken before addLine and is used as the new line's index for
					// focusing.
					lineIndex = waxLab.getLineCount();
					waxLab.addLine(targetLine);
				}
				
				// Refresh Wax-Lab
				waxLabPanel.refresh();
				linePanel.setFocusLineIndex(lineIndex);
			}
		});
		
	}
	
	@Override
	public void stop() {
		// The inherited stop runs first, and then each analyzer that exists is cancelled.
		super.stop();
		this.timecodeModelAnalyzer.cancel();
		if (this.faderModelAnalyzer != null) this.faderModelAnalyzer.cancel();
	}
	
	public double getProgress() {
		// Both analyzers weigh the same, whatever their sizes. Example: timecode 0.8 and fader 0.4
		// give 0.6.
		double progress = timecodeModelAnalyzer.getProgress();
		if (this.faderModelAnalyzer != null) {
			double faderProgress = faderModelAnalyzer.getProgress();
			progress = (progress + faderProgress) / 2; 
		}
		return progress;
	}

}
