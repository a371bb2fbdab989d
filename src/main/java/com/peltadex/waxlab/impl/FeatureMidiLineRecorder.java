/*
 * Records MIDI from a chosen input port onto a line. Each sync mediation builds or reuses a chain
 * of cached MIDI model, open-ended recording chunk, track writer, recorder and sync handler, and
 * reuses a piece when its inputs are the same objects as last time. Each mediation's choices go
 * into a new RecorderInfo that becomes the active one and is attached to the handler; the recorder
 * info list is the lock for this shared state. Before recording, prepareSyncHandler moves a newly
 * made chunk to the current line offset and resets the recorder start time. On release, parts not
 * shared with the active info are shut down, closed or flushed, and the open recording chunk is
 * swapped for a bounded chunk over what was recorded.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.midi.MidiFilter;
import com.dravivik.util.midi.file.TrackModelFile;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.model.MidiChunk;
import com.peltadex.model.MidiModel;
import com.peltadex.model.MutableChunkModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.impl.CachedMidiModel;
import com.peltadex.model.impl.MidiTrackWriter;
import com.peltadex.model.impl.RealMidiTrackWriter;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.proc.WaxLabMidiRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class FeatureMidiLineRecorder extends CommonLineFeature {
	private static final Logger logger = Platform.getLogger(FeatureMidiLineRecorder.class);
	
	/**
	 * Floor for the writer queue size; a smaller preference value is raised to this.
	 */
	private static final int MIN_WRITER_QUEUE_SIZE = 10;
	
	public static final String NAME = "MidiLineRecorder";
	
	private final DefaultMidiLine midiLine;
	private final WidgetMidiRecorder widgetMidiRecorder;
	
	/**
	 * Recording settings; each setter calls invalidate on change so the next mediation picks them
	 * up. A tick rate of zero or less, a null filter or a null port is replaced or disables
	 * recording there.
	 */
	private float recordingTickRate;
	private MidiFilter recordingMidiFilter;
	private WaxLabPortInfo recordingPort;
	
	/**
	 * Sync feature the handler was last inserted into; compared with the new one to decide whether
	 * the handler must be moved.
	 */
	private SyncFeature syncFeatureOld;
	/**
	 * RecorderInfo objects not yet released. It is also the lock used for recorderInfoActive and
	 * for reading midiRecorderPrepare.
	 */
	private List recorderInfoList;
	/**
	 * Info from the latest mediation; null before the first one and after its own handler is
	 * released.
	 */
	private RecorderInfo recorderInfoActive;
	
	/**
	 * RecorderInfo
	 * 
	 */
	protected static class RecorderInfo {
		/**
		 * True when the mediation that made this info created a different chunk, so
		 * prepareSyncHandler must reposition it.
		 */
		protected boolean midiRecorderPrepare;
		protected float tickRate;
		protected MidiFilter midiFilter;
		protected WaxLabMidiInputPort midiRecorderPort;
		protected WaxLabMidiRecorder midiRecorder;
		protected SyncHandler.MidiProcHandler midiRecHandler;
		protected MidiTrackWriter midiRecorderWriter;
		protected MidiModel midiRecorderModel;
		protected MidiChunk midiRecorderChunk;
		/**
		 * Long.MIN_VALUE means no stop offset; releaseSyncHandler then derives the chunk end from
		 * the model length.
		 */
		protected long stopLineOfs = Long.MIN_VALUE;
	}

	/**
	 * WidgetMidiRecorder  
	 */
	protected class WidgetMidiRecorder extends AbstractLineWidget {
		public static final String NAME = "MidiRecorder";
		public static final String TOOLTIP = "Midi Recording";
		public WidgetMidiRecorder(AbstractLine line) {
			super(line, NAME);
			setTooltip(TOOLTIP);
		}
		// widget
		protected Icon createDisabledIcon16() {
			return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_record_disabled_icon16.png");
		}
		protected Icon createEnabledIcon16() {
			return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_record_enabled_icon16.png");
		}
		protected Icon createActiveIcon16() {
			return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_record_active_icon16.png");	
		}
		/**
		 * After the selection changes, checkEnable makes the feature's enabled state follow it.
		 */
		protected synchronized void setSelected(boolean select) {
			super.setSelected(select);
			FeatureMidiLineRecorder.this.checkEnable();
		}
	}
	
	
	//	---------------------------------------
	//	FeatureMidiLineRecorder Implementation
	//  ---------------------------------------
	public FeatureMidiLineRecorder(DefaultMidiLine midiLine) {
		super(midiLine, NAME);
		this.midiLine = midiLine;
		this.widgetMidiRecorder = new WidgetMidiRecorder(midiLine);
		this.recorderInfoList = new ArrayList();
	}

	public final DefaultMidiLine getMidiLine() {
		return midiLine;
	}
	
	public final WidgetMidiRecorder getWidgetMidiRecorder() {
		return widgetMidiRecorder;
	}
		

	//  ----------------
	//	Protected Access
	//  ----------------
	
	protected synchronized void checkEnable() {
		// mediateFeature reads isEnabled, so deselecting the widget stops new recorder parts from
		// being built.
		setEnabled(widgetMidiRecorder.isSelected());
	}
	
	protected void fireFeatureSynced() {
		super.fireFeatureSynced();
		boolean active = isActive();
		// Keeps the widget's active icon in step with the feature after each sync.
		widgetMidiRecorder.setActive(active);
	}

	
	public synchronized WaxLabPortInfo getRecordingPort() {
		return recordingPort;
	}
	
	public synchronized void setRecordingPort(WaxLabPortInfo portInfo) {
		// Identity comparison: setting the same object again does not invalidate.
		if (this.recordingPort == portInfo)
			return;
		this.recordingPort = portInfo;
		invalidate();
	}
	
	public synchronized float getRecordingTickRate() {
		return recordingTickRate;
	}
	
	public synchronized void setRecordingTickRate(float tickRate) {
		if (this.recordingTickRate == tickRate)
			return;
		this.recordingTickRate = tickRate;
		invalidate();
	}

	public synchronized MidiFilter getRecordingMidiFilter() {
		return recordingMidiFilter;
	}
	
	public synchronized void setRecordingMidiFilter(MidiFilter midiFilter) {
		if (this.recordingMidiFilter == midiFilter)
			return;
		this.recordingMidiFilter = midiFilter;
		invalidate();
	}
	
	
	/**
	 * Steps run in order model, chunk, writer, recorder, handler, and each step needs the one
	 * before. A piece is reused when its own inputs are the same objects as in the previous info,
	 * and is otherwise built anew.
	 */
	protected synchronized void mediateFeature(SyncFeature syncFeature) {
		SyncMediator mediator = getMediator();
		if (mediator == null)
			return;
		// Local copy of the field; the field is updated only after the old handler has been
		// removed from it.
		SyncFeature syncFeatureOld = this.syncFeatureOld;
		
		// Null when FINE logging is off, so it also serves as the debug flag.
		final Level debug = logger.isLoggable(Level.FINE) ? Level.FINE : null;
		
		try {
			WaxLabPortInfo recPortInfo = getRecordingPort();
			WaxLabMidiInputPort recPort = validateMidiInputPort(recPortInfo);
			WaxLabMidiSyncGroup recSyncGroup;
			recSyncGroup = validateMidiSyncGroup(recPort);
			// A port without a sync group counts as no port, which disables recording.
			if (recSyncGroup == null)
				recPort = null;
			float tickRate = getRecordingTickRate();
			// Example: a stored rate of 0 becomes 9000.
			if (tickRate <= 0)
				tickRate = 9_000;
			MidiFilter midiFilter = getRecordingMidiFilter();
			if (midiFilter == null)
				midiFilter = MidiFilter.ACCEPT_ALL_FILTER;
			// Line offset where a newly made recording chunk begins.
			long lineOfs = syncFeature.getStartLineOfs();			
			
			if (debug != null)
				logger.log(debug, "mediate: " + midiLine + ", recPort=" + recPort);
						
			// Setup TrackModel if required
			boolean enableRecorder = isEnabled();
			if (recPort == null)
				enableRecorder = false;
			float tickRateOld = 0;
			MidiFilter midiFilterOld = null;
			WaxLabMidiInputPort midiRecorderPortOld = null;
			WaxLabMidiRecorder midiRecorderOld = null;
			MidiTrackWriter midiRecorderWriterOld = null;
			SyncHandler.MidiProcHandler midiRecHandlerOld = null;
			MidiModel midiRecorderModelOld = null;
			MidiChunk midiRecorderChunkOld = null;
			RecorderInfo prevInfo = recorderInfoActive;
			if (prevInfo != null) {
				tickRateOld = prevInfo.tickRate;
				midiFilterOld = prevInfo.midiFilter;
				midiRecorderPortOld = prevInfo.midiRecorderPort;
				midiRecorderOld = prevInfo.midiRecorder;
				midiRecorderWriterOld = prevInfo.midiRecorderWriter;
				midiRecHandlerOld = prevInfo.midiRecHandler;
				midiRecorderModelOld = prevInfo.midiRecorderModel;
				midiRecorderChunkOld = prevInfo.midiRecorderChunk;
			}
			WaxLabMidiRecorder midiRecorder = null;
			MidiTrackWriter midiRecorderWriter = null;
			SyncHandler.MidiProcHandler midiRecHandler = null;
			MidiModel midiRecorderModel = null;
			MidiChunk midiRecorderChunk = null;
			WaxLab waxLab = mediator.getWaxLab();

			// MidiTrackModel
			if (enableRecorder && recPort != null && waxLab != null && tickRate > 0) {
				// The model is reused only if both the tick rate and the port object are
				// unchanged; a new port creates a new track file and model.
				if (midiRecorderModelOld != null 
						&& tickRate == tickRateOld
						&& recPort == midiRecorderPortOld) {
					midiRecorderModel = midiRecorderModelOld;
					if (debug != null)
						logger.log(debug, " - keeping CachedMidiModel: " + midiRecorderModel);
				} else {
					if (debug != null)
						logger.log(debug, " - creating CachedMidiModel: line=" + midiLine + ", tickRate=" + tickRate);
					
					String timestampString = mediator.getTimestampString();
					// The file name comes from the lab, the line and the mediator's timestamp.
					String fileNamePrefix = buildFileNamePrefix(waxLab, midiLine, timestampString);
					TrackModelFile trackModelFile = null;
					CachedMidiModel cachedMidiModel = null;
					try {
						trackModelFile = waxLab.createNewMidiTrackFile(fileNamePrefix, tickRate);
						boolean readOnly = false;
						cachedMidiModel = waxLab.createCachedMidiModel(trackModelFile, readOnly);
						cachedMidiModel.addNode(cachedMidiModel.newNode(0L, 250));
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					} finally {
						// If the file was made but the model was not, the file is closed; the
						// model stays null, which skips every later step.
						if (cachedMidiModel == null && trackModelFile != null) {
							try {
								trackModelFile.close();
							} catch (Exception e) {
								logger.log(Level.SEVERE, e.getMessage(), e);
							}
							trackModelFile = null;
						}
					}
					midiRecorderModel = cachedMidiModel;
					if (debug != null)
						logger.log(debug, " - created CachedMidiModel: " + midiRecorderModel);
				}
			}
			
			// Setup MidiRecorderChunk if required
			if (enableRecorder && midiRecorderModel != null) {
				// The chunk is reused only if it belongs to the same model.
				if (midiRecorderChunkOld != null && midiRecorderModel == midiRecorderModelOld) {
					midiRecorderChunk = midiRecorderChunkOld;
					if (debug != null)
						logger.log(debug, " - keeping MidiRecorderChunk: " + midiRecorderChunk);
				} else {
					if (debug != null)
						logger.log(debug, " - creating MidiRecorderChunk: model=" + midiRecorderModel);
					// New chunk starts at lineOfs and is open-ended on both the line and the
					// model, starting at model offset 0; it becomes the line's recording chunk and
					// is added to the line's chunk model.
					long chunkOfs = lineOfs;
					long chunkEnd = Long.MAX_VALUE;
					long modelOfs = 0;
					long modelEnd = Long.MAX_VALUE;
					midiRecorderChunk = (MidiChunk) midiRecorderModel.createLineChunk(chunkOfs, chunkEnd, modelOfs, modelEnd);
					midiLine.setRecChunk(midiRecorderChunk);
					midiLine.getMutableChunkModel().addChunk(midiRecorderChunk);
					if (debug != null)
						logger.log(debug, " - created MidiRecorderChunk: " + midiRecorderChunk);
				}
			}

			// MidiTrackWriter
			if (enableRecorder
					&& midiRecorderModel != null
					&& midiRecorderChunk != null) {
				// The writer is reused only when both the model and the chunk are unchanged.
				if (midiRecorderWriterOld != null
						&& midiRecorderModel == midiRecorderModelOld
						&& midiRecorderChunk == midiRecorderChunkOld) {
					midiRecorderWriter = midiRecorderWriterOld;
					if (debug != null)
						logger.log(debug, " - keeping MidiTrackWriter: " + midiRecorderWriter);
				} else {
					if (debug != null)
						logger.log(debug, " - creating MidiTrackWriter: model=" + midiRecorderModel);
					RealMidiTrackWriter midiTrackWriter = null;
					try {
						WaxLabPreferences waxLabPrefs = mediator.getWaxLabPreferences();
						int queueSize = waxLabPrefs.getMidiRecorderQueueSize();
						// Example: a preference of 4 becomes 10.
						if (queueSize < MIN_WRITER_QUEUE_SIZE)
							queueSize = MIN_WRITER_QUEUE_SIZE;
						LockSupport lockSupport = mediator.getLockSupport();
						ThreadPool threadPool = mediator.getWriterThreadPool();
						midiTrackWriter = new RealMidiTrackWriter(midiRecorderModel, midiRecorderChunk, mediator, queueSize, lockSupport, threadPool);
					} catch (Exception e) {
						logger.log(Level.SEVERE,  e.getMessage(), e);
					}
					// If construction failed, the writer stays null and no recorder is made.
					midiRecorderWriter = midiTrackWriter; 
					if (debug != null)
						logger.log(debug, " - created MidiTrackWriter: " + midiRecorderWriter);					
				}
			}
			
			// MidiRecorder
			if (enableRecorder
					&& midiRecorderModel != null
					&& midiRecorderWriter != null) {
				// The recorder is reused when the writer is; its filter is replaced only if the
				// filter object differs.
				if (midiRecorderOld != null
						&& midiRecorderWriter == midiRecorderWriterOld) {
					midiRecorder = midiRecorderOld;
					if (midiRecorder != null && midiFilter != midiFilterOld)
						midiRecorder.setMidiFilter(midiFilter);
					if (debug != null)
						logger.log(debug, " - keeping MidiRecorder: " + midiRecorder);
				} else {
					midiRecorder = new WaxLabMidiRecorder(midiRecorderModel, midiRecorderWriter, midiFilter);
					// Start time is the start time base minus the start line offset, e.g. 1000 -
					// 200 = 800.
					long recorderStartTime = mediator.getStartTimeBase() - mediator.getStartLineOfs();
					midiRecorder.setStartTime(recorderStartTime);					
					if (debug != null)
						logger.log(debug, " - created MidiRecorder: " + midiRecorder);
				}
			}

			boolean syncFeatureChanged = syncFeature != syncFeatureOld;
			if (!syncFeatureChanged
						&& midiRecorderModel == midiRecorderModelOld
						&& midiRecorderChunk == midiRecorderChunkOld
						&& midiRecorderWriter == midiRecorderWriterOld
						&& midiRecorder == midiRecorderOld ) {				
				// everything remains unchanged   
				logger.info("TODO no changes !");
			}
			
			
			//	RecorderInfo
			RecorderInfo info = new RecorderInfo();
			info.tickRate = tickRate;
			info.midiFilter = midiFilter;
			info.midiRecorderPort = recPort;
			info.midiRecorderModel = midiRecorderModel;
			info.midiRecorderChunk = midiRecorderChunk;
			info.midiRecorderWriter = midiRecorderWriter;
			info.midiRecorder = midiRecorder;
			// True for a newly made chunk, false when the chunk was reused or is null both times.
			info.midiRecorderPrepare = midiRecorderChunk != midiRecorderChunkOld;
			
			// A new RecorderInfo is made on every mediation and the previous one stays in the list
			// until its handler is released, or until no handler points at it.
			synchronized (recorderInfoList) {
				// Adding and activating under one lock lets releaseSyncHandler see a consistent
				// active info.
				recorderInfoList.add(info);
				recorderInfoActive = info;
			}
			
			//	MidiRecHandler
			if (midiRecorder != null) {
				// A reused handler is pointed at the new info, so its later release finds this
				// info.
				if (midiRecHandlerOld != null && midiRecorder == midiRecorderOld) {
					midiRecHandler = midiRecHandlerOld;
					if (midiRecHandler != null)
						midiRecHandler.infoObject = info;
					if (debug != null)
						logger.log(debug, " - keeping MidiRecorderHandler: " + midiRecHandler);
				} else {
					int priority = SyncHandler.PRIORITY_RECORD;
					// New handler at record priority on the recording port, carrying the info as
					// its info object.
					midiRecHandler = syncFeature.createMidiProcHandler(info, priority, recPort, midiRecorder);
					if (debug != null)
						logger.log(debug, " - created MidiRecorderHandler: " + midiRecHandler);
				}
				info.midiRecHandler = midiRecHandler;
			}
			
			// The previous info is dropped once no handler points at it any more.
			if (prevInfo != null && (midiRecHandlerOld == null || midiRecHandlerOld.infoObject != prevInfo)) {
				synchronized (recorderInfoList) {
					recorderInfoList.remove(prevInfo);
				}
			}
			
			// The old handler leaves the old feature only when the feature or the handler changed.
			if (syncFeatureOld != null && (syncFeatureChanged || midiRecHandler != midiRecHandlerOld))
				syncFeatureOld.removeSyncHandler(midiRecHandlerOld);
			this.syncFeatureOld = syncFeature;
			// The handler can be null here when no recorder was built.
			if (syncFeature != null && (syncFeatureChanged || midiRecHandler != midiRecHandlerOld))
				syncFeature.insertSyncHandler(midiRecHandler);
		
		} catch (Exception e) {
			// Exceptions are logged and not passed on.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

	}

	
	@Override
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabAudioSyncGroup audioSyncGroup, long lineOfs, long studioTime, long masterTime) {
		// ignore, we are not interested in audio-sync preparations
	}

	@Override
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiInputPort midiInputPort, long lineOfs, long studioTime, long masterTime) {
		// Only handlers carrying a RecorderInfo are handled; others are left alone.
		Object infoObject = syncHandler.getInfoObject();
		if (infoObject == null || !(infoObject instanceof RecorderInfo))
			// it must be our handler !
			return;
		
		RecorderInfo info = (RecorderInfo) infoObject;
		synchronized (recorderInfoList) {
			// The flag is read under the list lock, as it is set by mediation.
			if (!info.midiRecorderPrepare)
				// nothing to prepare - recorder chunk has not changed 
				return;
		}
		SyncMediator mediator = getMediator();
		if (mediator == null)
			return;
		// Same start time formula as when the recorder was created.
		long startTime = mediator.getStartTimeBase() - mediator.getStartLineOfs();
			
		MidiChunk midiChunk = info.midiRecorderChunk;
		if (midiChunk == null)
			return;
		
		try {
			if (logger.isLoggable(Level.FINER))
				logger.finer("     - prepare MidiRecorder: lineOfs=" + lineOfs + ", chunkLineOfs=" + midiChunk.getChunkOfs() + " -> " + lineOfs + ", startTime=" + startTime);
			MutableChunkModel chunkModel = midiLine.getMutableChunkModel();
			if (chunkModel != null) {
				// Moves the chunk to the current line offset, keeping its end and z order.
				chunkModel.moveChunk(midiChunk, lineOfs, midiChunk.getChunkEnd(), midiChunk.getZOrder());
			}
			
			WaxLabMidiRecorder midiRec = info.midiRecorder;
			if (midiRec != null) {
				midiRec.setStartTime(startTime);				
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	@Override
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiOutputPort midiOutputPort, long lineOfs, long studioTime, long masterTime) {
		// ignore, we are not interested in midi-output preparations
	}


	@Override
	protected void releaseSyncHandler(SyncHandler syncHandler) {		
		// Handlers whose info object is not a RecorderInfo are left alone.
		Object infoObject = syncHandler.getInfoObject();
		if (infoObject == null || !(infoObject instanceof RecorderInfo))
			// it must be our handler !
			return;
		
		// RecorderInfo
		RecorderInfo info;
		// Release everything by default; if another info is active, parts it shares are kept
		// because mediation reuses them.
		boolean releaseMidiRecorder = true;
		boolean releaseMidiWriter = true;
		boolean flushRecorderModel = true;
		boolean releaseRecorderChunk = true;
		
		synchronized (recorderInfoList) {
			info = (RecorderInfo) infoObject;
			// A false result means the info was already released or dropped by mediation, so
			// nothing is released.
			if (!recorderInfoList.remove(info))
				// don't release anything. It has already been released by someone else
				return;
			
			// Releasing the active info clears it, which leaves all four flags true.
			if (recorderInfoActive == info)
				recorderInfoActive = null;
			RecorderInfo active = recorderInfoActive;
			if (active != null) {
				// check whether to release active objects
				releaseMidiRecorder = info.midiRecorder != active.midiRecorder;
				releaseMidiWriter = info.midiRecorderWriter != active.midiRecorderWriter;
				flushRecorderModel = info.midiRecorderModel != active.midiRecorderModel;
				releaseRecorderChunk = info.midiRecorderChunk != active.midiRecorderChunk;
			}
		}

		WaxLabMidiRecorder midiRecorder;
		MidiTrackWriter realMidiWriter;
		MidiModel cachedMidiModel;
		
		// MidiRecorder
		midiRecorder = info.midiRecorder;
		if (midiRecorder != null) {
			// The field is cleared even when the recorder is kept, so this info no longer holds a
			// shared recorder.
			info.midiRecorder = null;
			if (releaseMidiRecorder) {
				try {
					midiRecorder.shutdown();
				} catch (Throwable e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		
		// MidiWriter
		realMidiWriter = info.midiRecorderWriter;
		if (realMidiWriter != null) {			
			info.midiRecorderWriter = null;
			if (realMidiWriter != null && releaseMidiWriter) {
				try {
					if (logger.isLoggable(Level.FINER))
						logger.finer("Stopping MidiWriter: " + realMidiWriter);
					realMidiWriter.close();
				} catch (Throwable e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		
		// MidiTrackModel
		cachedMidiModel = info.midiRecorderModel;
		// The model is flushed only when the active info does not still use it.
		if (cachedMidiModel != null && flushRecorderModel) {
			try {
				cachedMidiModel.flush();
			} catch (Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		
		// MidiChunk
		MutableChunkModel chunkModel = midiLine.getMutableChunkModel();
		MidiChunk midiRecorderChunk = info.midiRecorderChunk;
		// The chunk is replaced only when its model is known and the active info does not share
		// the chunk.
		if (chunkModel != null && midiRecorderChunk != null && cachedMidiModel != null && releaseRecorderChunk) {
			if (logger.isLoggable(Level.FINER))
				logger.finer("Releasing MidiRecorderChunk: " + midiRecorderChunk + " -> " + cachedMidiModel);
			try {
				long chunkOfs = midiRecorderChunk.getChunkOfs();
				long modelOfs = midiRecorderChunk.getModelOfs();
				long chunkEnd = info.stopLineOfs;
				// Example: chunkOfs 5000, modelOfs 0, model length 3000 gives chunkEnd 8000.
				if (chunkEnd == Long.MIN_VALUE) {
					logger.info("TODO chunkOfs=" + chunkOfs + ", chunkEnd=" + chunkEnd);
					chunkEnd = chunkOfs + (cachedMidiModel.getNanoLength() - modelOfs);
				}
				// A negative span is clamped to an empty chunk.
				if (chunkEnd < chunkOfs)
					chunkEnd = chunkOfs;
				// Keeps the model span equal to the line span: 5000 to 8000 at modelOfs 0 gives
				// modelEnd 3000.
				long modelEnd = (chunkEnd - chunkOfs) + modelOfs;
				MutableLineChunk recordedMidiChunk = cachedMidiModel.createLineChunk(chunkOfs, chunkEnd, modelOfs, modelEnd);
				// Clears the line's recording chunk only if it still points at this chunk, leaving
				// a newer one in place.
				if (midiLine.getRecChunk() == midiRecorderChunk) {
					midiLine.setRecChunk(null);
				}
				// The bounded chunk is added before the open one is removed.
				chunkModel.addChunk(recordedMidiChunk);
				chunkModel.removeChunk(midiRecorderChunk);
				if (midiRecorderChunk instanceof MutableLineChunk) {
					((MutableLineChunk) midiRecorderChunk).close();
				}
			} catch (Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// References are cleared so the released info holds no model, chunk, port or handler.
		info.midiRecorderModel = null;
		info.midiRecorderChunk = null;
		info.midiRecorderPort = null;
		info.midiRecHandler = null;
	}

}
