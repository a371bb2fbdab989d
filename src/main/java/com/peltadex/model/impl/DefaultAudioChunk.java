/*
 * Links a chunk interval to an AudioModel. Closing drops the model reference and notifies the
 * model if it is an AbstractLineModel. The line end comes from the model's frame length and rate,
 * or collapses to chunkOfs once the model is gone.
 */
package com.peltadex.model.impl;

import com.peltadex.model.AudioChunk;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineModel;

public class DefaultAudioChunk extends AbstractLineChunk implements AudioChunk {
	protected AudioModel audioModel;
	
	public DefaultAudioChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, AudioModel audioModel) {
		super(chunkOfs, chunkEnd, modelOfs, modelEnd);
		this.audioModel = audioModel;
	}
	
	@Override
	public LineModel getLineModel() { return audioModel; }
	
	public void close() {
		// Read into a local and cleared before the notification, so a second close finds null and
		// does nothing.
		AudioModel model = audioModel;
		if ( model != null ) {
			audioModel = null;
			if ( model instanceof AbstractLineModel )
				((AbstractLineModel)model).chunkClosed(this);
		}
	}

	public AudioModel getAudioModel() { return audioModel; }
	protected void setAudioModel(AudioModel audioModel) { this.audioModel = audioModel; }

	@Override
	public long computeLineEnd() {
		AudioModel model = audioModel;
		return ( model == null ? chunkOfs : computeLineEnd(model.getFrameLength(), model.getFrameRate()) );
	}

}
