/*
 * Decodes a cached audio model into a timecode model in the background and puts the result on a
 * timecode line in the lab as one chunk. execute passes a shared one-element progress array to the
 * lab's decoder, and getProgress reads that array while decoding runs. The line update is queued
 * on the Swing event thread. It adds the line to the lab if it is missing, refreshes the panel and
 * focuses the line.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.AbstractExecution;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.WaxLab;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class TimecodeDecoderTask extends AbstractExecution {

	private static final Logger logger = Logger.getLogger(TimecodeDecoderTask.class.getName());

	private WaxLab waxLab;
	private AbstractWaxLabPanel waxLabPanel;
	private MultiLinePanel linePanel;
	private CachedAudioModel mutableAudioModel;
	private TimecodeFormat tcFormat;
	private int mode;
	private String fileNamePrefix;
	private TimecodeLine tcLine;
	
	/**
	 * A one-element array lets the decoder and getProgress share one progress value.
	 */
	private double[] progress;
	
	public TimecodeDecoderTask(WaxLab waxLab, AbstractWaxLabPanel waxLabPanel, MultiLinePanel linePanel, CachedAudioModel mutableAudioModel,
			TimecodeFormat tcFormat, int mode, String fileNamePrefix, TimecodeLine tcLine) {
		this.waxLab = waxLab;
		this.waxLabPanel = waxLabPanel;
		this.linePanel = linePanel;
		this.mutableAudioModel = mutableAudioModel;
		this.tcFormat = tcFormat;
		this.mode = mode;
		this.fileNamePrefix = fileNamePrefix;
		this.tcLine = tcLine;
		
		progress = new double[] {0};
	}

	protected void execute() throws Exception {
		
		// Both progress values are reset, so a rerun starts again at 0.
		this.setProgress(0d);
		this.progress[0] = 0d;
		
		// The whole audio model is decoded; progress[0] follows the decoder from 0 to 1.
		CachedTimecodeModel timecodeModel = waxLab.analyzeTimecodeAudioModel(
				mutableAudioModel, tcFormat, mode, fileNamePrefix, progress);
		// Marks the inherited progress as done; getProgress reads the array, not this value.
		this.setProgress(1d);
		
		// One chunk spans the whole timecode model, placed at the start of the line.
		long modelEnd = timecodeModel.getNanoLength();
		final MutableLineChunk chunk = timecodeModel.createLineChunk(0L, modelEnd, 0L, modelEnd);
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tcLine.getMutableChunkModel().addChunk(chunk);
				
				// Add the decoded line to the lab if it is not there yet.
				int lineIndex = waxLab.getLineIndex(tcLine);
				if (lineIndex < 0) {
					// The count is taken before addLine and is used as the new line's index for
					// focusing.
					lineIndex = waxLab.getLineCount();
					waxLab.addLine(tcLine);
				}
				
				waxLabPanel.refresh();
				linePanel.setFocusLineIndex(lineIndex);
			}
		});
	}
	
	public double getProgress() {
		return progress[0];
	}

}
