/*
 * Records a line's audio input into a newly created audio file and shows the recording as a chunk
 * on the line while it runs. On each mediation pass, mediateFeature reads the configured ports,
 * frame type and sample type. It then builds or reuses, stage by stage, an input buffer, a cached
 * file model, a sample cursor, a line chunk and a recorder, and stores them in a new RecorderInfo.
 * Join and record sync handlers carry that info: prepareSyncHandler moves a newly made chunk to
 * the sync start offset, and releaseSyncHandler tears down what the active info no longer shares
 * and replaces the live chunk with a fixed-length one over the recorded file. recorderInfoList and
 * recorderInfoActive are shared between these paths under the list's monitor.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.AudioFile;
import com.dravivik.util.sound.DefaultSampleCursor;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.FloatArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.model.AudioChunk;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableChunkModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.RealAudioModel;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.proc.WaxLabAudioRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.swing.Icon;

public class FeatureAudioLineRecorder extends CommonLineFeature
{

	private static final Logger			logger	= Platform.getLogger(FeatureAudioLineRecorder.class);
	public static final String			NAME	= "AudioLineRecorder";
	/**
	 * The line being recorded; live chunks are added to its chunk model, and it is handed to each
	 * recorder.
	 */
	private final DefaultAudioLine		audioLine;
	private final WidgetAudioRecorder	widgetAudioRecorder;

	/**
	 * The setters for ports, frame type and sample type call invalidate on a real change so that
	 * the next mediation rebuilds; the latency setter does not.
	 */
	private int							recordingFrameType;
	private int							recordingSampleType;
	private WaxLabPortInfo[]				recordingPorts;
	private long						recordingLatencyNanos;
	/**
	 * The sync feature used by the previous pass; when a pass sees a different one, old handlers
	 * are removed from this one and re-inserted into the new one.
	 */
	private SyncFeature					syncFeatureOld;
	/**
	 * Holds RecorderInfo objects still referenced by handlers; every access is guarded by this
	 * list's own monitor.
	 */
	private List						recorderInfoList;
	/**
	 * Info from the newest pass; releaseSyncHandler compares against it to decide which objects
	 * are still in use.
	 */
	private RecorderInfo				recorderInfoActive;

	/**
	 * Snapshot of the objects built by one mediation pass; handlers reference it through
	 * infoObject, so a later release knows exactly what that pass owned.
	 */
	protected static class RecorderInfo
	{
		/**
		 * True only when the pass created a new chunk; prepareSyncHandler moves chunks only for
		 * such infos.
		 */
		protected boolean							audioRecorderPrepare;

		protected int							audioRecChannels;
		protected float							audioRecRate;
		protected int							audioRecSampleType;
		protected WaxLabAudioInputPort[]			audioRecorderPorts;
		protected WaxLabAudioJoinerInfo			audioRecorderJoiner;
		protected SampleBuffer					audioRecorderBuffer;
		protected SampleCursor					audioRecorderCursor;
		protected WaxLabAudioRecorder			audioRecorder;

		protected SyncHandler.AudioProcHandler		audioJoinHandler;
		protected SyncHandler.AudioProcHandler		audioRecHandler;

		protected CachedAudioModel				audioRecorderCachedModel;
		protected RealAudioModel					audioRecorderRealModel;
		protected AudioChunk						audioRecorderChunk;
		/**
		 * Long.MIN_VALUE means no stop offset is known, in which case releaseSyncHandler derives
		 * the chunk end from the recorded length.
		 */
		protected long							stopLineOfs	= Long.MIN_VALUE;


	}

	/**
	 * Toggle widget for the feature; selecting it switches the feature on or off through
	 * checkEnable.
	 */
	protected class WidgetAudioRecorder extends AbstractLineWidget
	{

		public static final String	NAME		= "AudioRecorder";
		public static final String	TOOLTIP		= "Audio Recording";

		public WidgetAudioRecorder(AbstractLine line)
		{
			super(line, NAME);

			setTooltip(TOOLTIP);
		}

		@Override
		protected Icon createDisabledIcon16()
		{
			return Tools.getIcon(this.getClass(), "/com/peltadex/waxlab/impl/icons/feature_record_disabled_icon16.png");
		}

		@Override
		protected Icon createEnabledIcon16()
		{
			return Tools.getIcon(this.getClass(), "/com/peltadex/waxlab/impl/icons/feature_record_enabled_icon16.png");
		}

		@Override
		protected Icon createActiveIcon16()
		{
			return Tools.getIcon(this.getClass(), "/com/peltadex/waxlab/impl/icons/feature_record_active_icon16.png");
		}

		/**
		 * checkEnable runs after super.setSelected so the enabled state reads the new selection.
		 */
		protected synchronized void setSelected(boolean selected)
		{
			super.setSelected(selected);

			checkEnable();
		}

	}

	public FeatureAudioLineRecorder(DefaultAudioLine audioLine)
	{
		super(audioLine, NAME);

		this.audioLine = audioLine;

		widgetAudioRecorder = new WidgetAudioRecorder(audioLine);

		recorderInfoList = new ArrayList();
	}

	public final DefaultAudioLine getAudioLine()
	{
		return audioLine;
	}

	public final WidgetAudioRecorder getWidgetAudioRecorder()
	{
		return widgetAudioRecorder;
	}

	/**
	 * Enabled state follows the widget's selection alone; port checks happen later in
	 * mediateFeature.
	 */
	protected synchronized void checkEnable()
	{
		boolean enabled = widgetAudioRecorder.isSelected();

		setEnabled(enabled);
	}

	/**
	 * Mirrors the feature's active state into the widget after each sync so the active icon can be
	 * shown.
	 */
	protected void fireFeatureSynced()
	{
		super.fireFeatureSynced();

		boolean active = isActive();
		widgetAudioRecorder.setActive(active);
	}

	public synchronized WaxLabPortInfo[] getRecordingPorts()
	{
		return recordingPorts;
	}

	/**
	 * equalsPortArray skips the invalidate when an equal port array is set again, avoiding a
	 * needless rebuild.
	 */
	public synchronized void setRecordingPorts(WaxLabPortInfo[] recordingPorts)
	{
		if (equalsPortArray(this.recordingPorts, recordingPorts)) return;

		this.recordingPorts = recordingPorts;

		invalidate();
	}

	public synchronized int getRecordingFrameType()
	{
		return recordingFrameType;
	}

	public synchronized void setRecordingFrameType(int recordingFrameType)
	{
		if (this.recordingFrameType == recordingFrameType) return;

		this.recordingFrameType = recordingFrameType;

		invalidate();
	}

	public synchronized int getRecordingSampleType()
	{
		return recordingSampleType;
	}

	public synchronized void setRecordingSampleType(int recordingSampleType)
	{
		if (this.recordingSampleType == recordingSampleType) return;

		this.recordingSampleType = recordingSampleType;

		invalidate();
	}

	public synchronized long getRecordingLatencyNanos()
	{
		return recordingLatencyNanos;
	}

	/**
	 * No invalidate here: a new latency only takes effect when a later mediation creates a new
	 * chunk, since it feeds that chunk's model offset.
	 */
	public synchronized void setRecordingLatencyNanos(long recordingLatencyNanos)
	{
		if (this.recordingLatencyNanos == recordingLatencyNanos) return;

		this.recordingLatencyNanos = recordingLatencyNanos;
	}

	/**
	 * Each stage is kept from the previous pass when its inputs match, otherwise rebuilt: buffer
	 * on same channels, rate, sample type and ports; cached model on same format; cursor on the
	 * same cached model; chunk on the same cursor; recorder on the same cursor and buffer. Any
	 * exception is logged and leaves the previous active info in place.
	 */
	protected void mediateFeature(SyncFeature syncFeature)
	{
		SyncMediator mediator = getMediator();
		// Without a mediator there is no WaxLab, preferences, lock factory or thread pool, so
		// nothing is done.
		if (mediator == null) return;

		SyncFeature syncFeatureOld = this.syncFeatureOld;

		// debug is null when FINE is not loggable, which skips building every debug message below.
		Level debug = Level.FINE;
		if (!logger.isLoggable(Level.FINE)) debug = null;

		try
		{
			// Current values :

			int recFrameType = getRecordingFrameType();

			WaxLabPortInfo[] recPortInfos = getRecordingPorts();
			WaxLabAudioInputPort[] recPorts = validateAudioInputPorts(recPortInfos, recFrameType);
			WaxLabAudioSyncGroup recSyncGroup = validateAudioSyncGroup(recPorts);

			// Ports that do not share a sync group are dropped entirely, so the port count becomes
			// 0 and the recorder is disabled for this pass.
			if (recSyncGroup == null) recPorts = null;

			int recPortCount = (recPorts == null) ? 0 : recPorts.length;

			float audioRecRate = computeAudioInputSampleRate(recPorts, recPortCount);

			int audioRecChannels = 0;
			// Channels are only computed for a positive rate; otherwise they stay 0 and the buffer
			// stage is skipped.
			if (audioRecRate > 0) audioRecChannels = computeAudioInputChannels(recPorts, recPortCount);

			int audioRecSampleType = getRecordingSampleType();
			long startLineOfs = syncFeature.getStartLineOfs();

			if (debug != null) logger.log(debug, "mediate: " + audioLine + ", recChannels=" + audioRecChannels + ", recRate=" + audioRecRate);

			// Current values
			boolean enableRecorder = isEnabled();

			// A selected widget with no usable ports still leaves the recorder off.
			if (recPortCount < 1) enableRecorder = false;

			int audioRecChannelsOld = 0;
			float audioRecRateOld = 0;
			// Defaults for the first pass; with no old buffer or model every reuse check below
			// fails, so everything is built new.
			int audioRecSampleTypeOld = -1;
			WaxLabAudioInputPort[] audioRecorderPortsOld = null;
			WaxLabAudioJoinerInfo audioRecorderJoinerOld = null;
			SampleBuffer audioRecorderBufferOld = null;
			SampleCursor audioRecorderCursorOld = null;
			WaxLabAudioRecorder audioRecorderOld = null;
			SyncHandler.AudioProcHandler audioJoinHandlerOld = null;
			SyncHandler.AudioProcHandler audioRecHandlerOld = null;
			CachedAudioModel audioRecorderCachedModelOld = null;
			RealAudioModel audioRecorderRealModelOld = null;
			AudioChunk audioRecorderChunkOld = null;

			RecorderInfo prevInfo = recorderInfoActive;
			if (prevInfo != null)
			{
				audioRecChannelsOld = prevInfo.audioRecChannels;
				audioRecRateOld = prevInfo.audioRecRate;
				audioRecSampleTypeOld = prevInfo.audioRecSampleType;
				audioRecorderPortsOld = prevInfo.audioRecorderPorts;
				audioRecorderJoinerOld = prevInfo.audioRecorderJoiner;
				audioRecorderBufferOld = prevInfo.audioRecorderBuffer;
				audioRecorderCursorOld = prevInfo.audioRecorderCursor;
				audioRecorderOld = prevInfo.audioRecorder;

				audioJoinHandlerOld = prevInfo.audioJoinHandler;
				audioRecHandlerOld = prevInfo.audioRecHandler;

				audioRecorderCachedModelOld = prevInfo.audioRecorderCachedModel;
				audioRecorderRealModelOld = prevInfo.audioRecorderRealModel;
				audioRecorderChunkOld = prevInfo.audioRecorderChunk;
			}

			// check values :
			SampleBuffer audioRecorderBuffer = null;
			SampleCursor audioRecorderCursor = null;
			WaxLabAudioJoinerInfo audioRecorderJoiner = null;
			WaxLabAudioRecorder audioRecorder = null;

			SyncHandler.AudioProcHandler audioJoinHandler = null;
			SyncHandler.AudioProcHandler audioRecHandler = null;

			CachedAudioModel audioRecorderCachedModel = null;
			RealAudioModel audioRecorderRealModel = null;

			AudioChunk audioRecorderChunk = null;

			if (enableRecorder && recPortCount > 0 && audioRecChannels > 0 && audioRecRate > 0)
			{
				// The joiner is reused together with the buffer, because a multi-port buffer is
				// the joiner's output.
				if (audioRecorderBufferOld != null && audioRecChannels == audioRecChannelsOld && audioRecRate == audioRecRateOld && audioRecSampleType == audioRecSampleTypeOld && equalsPortArray(recPorts, audioRecorderPortsOld))
				{
					audioRecorderBuffer = audioRecorderBufferOld;
					audioRecorderJoiner = audioRecorderJoinerOld;

					if (debug != null) logger.log(debug, " - keeping AudioRecorderBuffer: " + audioRecorderBuffer);
				}
				else
				{
					if (debug != null) logger.log(debug, " - preparing AudioRecorderBuffer: " + "line=" + audioLine);

					// A single port is read directly; several ports are merged by the sync group's
					// joiner, and if setupAudioJoiner returns null the buffer stays null and all
					// later stages are skipped.
					if (recPortCount == 1)
					{
						audioRecorderBuffer = recPorts[0].getBuffer();
					}
					else
					{
						audioRecorderJoiner = recSyncGroup.setupAudioJoiner(recPorts);
						if (audioRecorderJoiner != null)
						{
							audioRecorderBuffer = audioRecorderJoiner.getOutput();
							if (debug != null) logger.log(debug, " - created AudioRecorderJoiner: " + audioRecorderJoiner);
						}
					}

					if (debug != null) logger.log(debug, " - prepared AudioRecorderBuffer: " + audioRecorderBuffer);
				}
			}

			if (enableRecorder && audioRecorderBuffer != null)
			{
				// Reuse ignores the ports: the model depends only on the format, so changing ports
				// with an unchanged format keeps writing to the same file.
				if (audioRecorderCachedModelOld != null && audioRecChannels == audioRecChannelsOld && audioRecRate == audioRecRateOld && audioRecSampleType == audioRecSampleTypeOld)
				{
					audioRecorderCachedModel = audioRecorderCachedModelOld;

					if (debug != null) logger.log(debug, " - keeping CachedAudioModel: " + audioRecorderCachedModel);
				}
				else
				{
					if (debug != null) logger.log(debug, " - creating CachedAudioModel: " + "line=" + audioLine);

					WaxLab waxLab = mediator.getWaxLab();
					AudioFormat targetFormat = createAudioFormat(audioRecChannels, audioRecRate, audioRecSampleType);
					CachedAudioModel cachedAudioModel = null;

					// If there is no WaxLab or createAudioFormat returns null, no model is made
					// and a warning names the sample type.
					if (waxLab != null && targetFormat != null)
					{
						if (logger.isLoggable(Level.FINER)) logger.finer(" - createCachedAudioModel: format=" + targetFormat);

						String timestampString = mediator.getTimestampString();
						String fileNamePrefix = buildFileNamePrefix(waxLab, audioLine, timestampString);

						AudioFile targetAudioFile = null;

						try
						{
							targetAudioFile = waxLab.createNewAudioFile(fileNamePrefix, targetFormat);

							if (targetAudioFile != null) cachedAudioModel = waxLab.createCachedAudioModel(targetAudioFile);
						}
						catch (Exception e)
						{
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
						finally
						{
							// When the file was created but the model was not, or creation threw,
							// the file is closed here and the model stays null.
							if (cachedAudioModel == null && targetAudioFile != null)
							{
								try
								{
									targetAudioFile.close();
								}
								catch (Exception e)
								{
									logger.log(Level.SEVERE, e.getMessage(), e);
								}

								targetAudioFile = null;
							}
						}

						audioRecorderCachedModel = cachedAudioModel;

						if (debug != null) logger.log(debug, " - created CachedAudioModel: " + audioRecorderCachedModel);
					}
					else if (logger.isLoggable(Level.WARNING))
					{
						logger.warning("Unsupported recording sample type: #" + audioRecSampleType);
					}
				}
			}

			if (enableRecorder && audioRecorderBuffer != null && audioRecorderCachedModel != null)
			{
				// The cursor is reused only for the identical cached model object, and the real
				// model is carried over with it.
				if (audioRecorderCursorOld != null && audioRecorderCachedModel == audioRecorderCachedModelOld)
				{
					audioRecorderCursor = audioRecorderCursorOld;
					audioRecorderRealModel = audioRecorderRealModelOld;

					if (debug != null) logger.log(debug, " - keeping AudioRecorderCursor: " + audioRecorderCursor);
				}
				else
				{
					if (debug != null) logger.log(debug, " - creating AudioRecorderCursor: " + "model=" + audioRecorderCachedModel);

					SampleCursor recorderCursor = null;

					// Writing always starts at sample 0 of the new model.
					long sampleIndex = 0;

					boolean batchMode = mediator.isBatchMode();

					// Batch mode writes straight into the cached model and leaves the real model
					// null.
					if (batchMode)
					{
						recorderCursor = new DefaultSampleCursor(audioRecorderCachedModel, sampleIndex);
					}
					else
					{
						WaxLabPreferences waxLabPreferences = mediator.getWaxLabPreferences();

						int bufferCount = waxLabPreferences.getAudioRecorderBufferCount();
						// Frames are truncated to int before multiplying by channels, e.g. 2
						// channels, 100 ms at 44100 Hz gives 100 * 44100 / 1000 = 4410 frames, so
						// 8820 samples per buffer.
						int bufferSize = audioRecChannels * (int) ((double) waxLabPreferences.getAudioRecorderBufferMillis() * audioRecRate / 1000.0);
						boolean fair = waxLabPreferences.isAudioRecorderBufferFair();
						SampleBuffer[] sampleBuffers = new SampleBuffer[bufferCount];

						for (int i = 0; i < bufferCount; ++i)
						{
							// Write buffers use float arrays when the input buffer is float-based
							// and double arrays in every other case.
							if (audioRecorderBuffer instanceof FloatArraySampleBuffer)
							{
								sampleBuffers[i] = new FloatArraySampleBuffer(audioRecChannels, bufferSize, audioRecRate, new float[bufferSize]);
							}
							else
							{
								sampleBuffers[i] = new DoubleArraySampleBuffer(audioRecChannels, bufferSize, audioRecRate, new double[bufferSize]);
							}
						}

						try
						{
							boolean readOnly = false;
							boolean closeModel = false;
							LockFactory lockFactory = mediator.getLockFactory();
							ThreadPool writerThreadPool = mediator.getWriterThreadPool();
							ReadWriteLock bufLock = lockFactory.createReadWriteLock(fair);

							// If building the real model or opening its cursor throws, the error
							// is logged and the cursor stays null, so chunk and recorder stages
							// are skipped this pass.
							audioRecorderRealModel = new RealAudioModel(audioRecorderCachedModel, audioRecorderCachedModel, sampleIndex, readOnly, closeModel, bufferCount, bufferSize, sampleBuffers, bufLock, writerThreadPool);

							recorderCursor = audioRecorderRealModel.openRealtimeCursor(sampleIndex);
						}
						catch (Exception e)
						{
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}

					audioRecorderCursor = recorderCursor;
					if (debug != null) logger.log(debug, " - created AudioRecorderCursor: " + audioRecorderCursor);
				}

			}

			AudioModel audioRecorderModel = null;
			AudioModel audioRecorderNineOut = null;

			// In realtime mode chunk and recorder output refer to the real model; in batch mode,
			// or when it failed, to the cached model.
			if (audioRecorderRealModel != null)
			{
				audioRecorderModel = audioRecorderRealModel;
				audioRecorderNineOut = audioRecorderRealModel;
			}
			else
			{
				audioRecorderModel = audioRecorderCachedModel;
				audioRecorderNineOut = audioRecorderCachedModel;
			}

			if (enableRecorder && audioRecorderBuffer != null && audioRecorderNineOut != null && audioRecorderCursor != null)
			{
				// The chunk is reused only when the cursor is the same object, because a new
				// cursor writes a new model from sample 0.
				if (audioRecorderChunkOld != null && audioRecorderCursor == audioRecorderCursorOld)
				{
					audioRecorderChunk = audioRecorderChunkOld;

					if (debug != null) logger.log(debug, " - keeping AudioChunk: " + audioRecorderChunk);
				}
				else
				{
					if (debug != null) logger.log(debug, " - creating AudioChunk: " + "cursor=" + audioRecorderNineOut);

					// Buffer latency is based on frames, not samples, e.g. 8820 samples over 2
					// channels gives 4410 frames.
					int bufFrames = audioRecorderBuffer.getSamples() / audioRecChannels;
					long bufferLatencyNanos = LineUtil.getNanoOfs(bufFrames, audioRecRate);

					long totalLatencyNanos = bufferLatencyNanos + recordingLatencyNanos;

					// The chunk is open-ended from startLineOfs, and its model offset skips the
					// buffer plus configured latency so the line position lines up with the
					// delayed model start.
					long chunkOfs = startLineOfs;
					long chunkEnd = Long.MAX_VALUE;
					long modelOfs = totalLatencyNanos;
					long modelEnd = Long.MAX_VALUE;

					AudioChunk audioRecorderChunkNew = (AudioChunk) audioRecorderModel.createLineChunk(chunkOfs, chunkEnd, modelOfs, modelEnd);

					// The live chunk is registered as the line's rec chunk and added right away so
					// it shows during recording; releaseSyncHandler later swaps it for a
					// fixed-length chunk.
					audioLine.setRecChunk(audioRecorderChunkNew);

					// Add the chunk to the line immediately :
					audioLine.getMutableChunkModel().addChunk(audioRecorderChunkNew);

					audioRecorderChunk = audioRecorderChunkNew;

					if (debug != null) logger.log(debug, " - created AudioChunk: " + audioRecorderChunk);
				}

			}

			if (enableRecorder && audioRecorderBuffer != null && audioRecorderNineOut != null && audioRecorderCursor != null)
			{
				// The recorder is built from both cursor and buffer, so it is reused only when
				// both are the identical objects.
				if (audioRecorderOld != null && audioRecorderCursor == audioRecorderCursorOld && audioRecorderBuffer == audioRecorderBufferOld)
				{
					audioRecorder = audioRecorderOld;

					if (debug != null) logger.log(debug, " - keeping AudioRecorder: " + audioRecorder);
				}
				else
				{
					if (debug != null) logger.log(debug, " - creating AudioRecorder: " + "buffer=" + audioRecorderBuffer);

					audioRecorder = new WaxLabAudioRecorder(audioLine.getName(), audioRecorderBuffer, audioRecorderCursor, audioLine);

					if (debug != null) logger.log(debug, " - created AudioRecorder: " + audioRecorder);
				}
			}

			// A different sync feature forces both handlers to be removed and re-inserted even if
			// they are unchanged.
			boolean syncFeatureChanged = (syncFeature != syncFeatureOld);

			if (!syncFeatureChanged && audioRecorderJoiner == audioRecorderJoinerOld && audioRecorderBuffer == audioRecorderBufferOld && audioRecorderCursor == audioRecorderCursorOld && audioRecorderCachedModel == audioRecorderCachedModelOld && audioRecorderRealModel == audioRecorderRealModelOld && audioRecorder == audioRecorderOld)
			{
				logger.info("TODO no changes !");
			}

			WaxLabAudioSyncGroup audioSyncGroup = recSyncGroup;

			// A null group leaves whatever sync group the line already had.
			if (audioSyncGroup != null) audioLine.setAudioSyncGroup(audioSyncGroup);

			RecorderInfo info = new RecorderInfo();

			info.audioRecChannels = audioRecChannels;
			info.audioRecRate = audioRecRate;
			info.audioRecSampleType = audioRecSampleType;
			info.audioRecorderPorts = recPorts;

			info.audioRecorderJoiner = audioRecorderJoiner;
			info.audioRecorderBuffer = audioRecorderBuffer;
			info.audioRecorderCursor = audioRecorderCursor;

			info.audioRecorderCachedModel = audioRecorderCachedModel;
			info.audioRecorderRealModel = audioRecorderRealModel;
			info.audioRecorderChunk = audioRecorderChunk;

			info.audioRecorder = audioRecorder;

			// Only a newly created chunk is flagged, so a chunk kept from an earlier pass is not
			// moved again.
			info.audioRecorderPrepare = (audioRecorderChunk != audioRecorderChunkOld);

			// Every pass appends a new info. Older infos stay in the list until releaseSyncHandler
			// removes them, or until no handler points at them, and only the newest is active.
			synchronized (recorderInfoList)
			{
				recorderInfoList.add(info);
				recorderInfoActive = info;
			}

			// Prepare audio recorder handlers :
			AudioProcessor recJoiner = (audioRecorderJoiner == null) ? null : audioRecorderJoiner.getJoiner();

			if (recJoiner != null)
			{
				// A kept handler is re-pointed at the new info, so its later release sees the
				// newest snapshot rather than prevInfo.
				if (audioJoinHandlerOld != null && audioRecorderJoiner == audioRecorderJoinerOld)
				{
					audioJoinHandler = audioJoinHandlerOld;
					if (audioJoinHandler != null) audioJoinHandler.infoObject = info;

					if (debug != null) logger.log(debug, " - keeping AudioJoinHandler: " + audioJoinHandler);
				}
				else
				{
					int priority = SyncHandler.PRIORITY_JOIN;

					// The join handler uses PRIORITY_JOIN and the record handler PRIORITY_RECORD;
					// their relative order is set by those constants in SyncHandler.
					audioJoinHandler = syncFeature.createAudioProcHandler(info, priority, recSyncGroup, recJoiner);

					if (debug != null) logger.log(debug, " - created AudioJoinHandler: " + audioJoinHandler);
				}

				info.audioJoinHandler = audioJoinHandler;
			}

			if (audioRecorder != null)
			{
				if (audioRecHandlerOld != null && audioRecorder == audioRecorderOld)
				{
					audioRecHandler = audioRecHandlerOld;
					if (audioRecHandler != null) audioRecHandler.infoObject = info;

					if (debug != null) logger.log(debug, " - keeping AudioRecorderHandler: " + audioRecHandler);
				}
				else
				{
					int priority = SyncHandler.PRIORITY_RECORD;

					audioRecHandler = syncFeature.createAudioProcHandler(info, priority, recSyncGroup, audioRecorder);

					if (debug != null) logger.log(debug, " - created AudioRecorderHandler: " + audioRecHandler);
				}

				info.audioRecHandler = audioRecHandler;
			}

			// The previous info is dropped once no handler points at it any more.
			if (prevInfo != null && (prevInfo.audioJoinHandler == null || prevInfo.audioJoinHandler.infoObject != prevInfo) && (prevInfo.audioRecHandler == null || prevInfo.audioRecHandler.infoObject != prevInfo))
			{
				synchronized (recorderInfoList)
				{
					recorderInfoList.remove(prevInfo);
				}
			}

			// Old handlers leave the old feature before new ones are inserted; a null handler is
			// passed on when none existed.
			if (syncFeatureOld != null)
			{
				if (syncFeatureChanged || audioJoinHandler != audioJoinHandlerOld) syncFeatureOld.removeSyncHandler(audioJoinHandlerOld);

				if (syncFeatureChanged || audioRecHandler != audioRecHandlerOld) syncFeatureOld.removeSyncHandler(audioRecHandlerOld);
			}

			this.syncFeatureOld = syncFeature;

			if (syncFeature != null)
			{
				if (syncFeatureChanged || audioJoinHandler != audioJoinHandlerOld) syncFeature.insertSyncHandler(audioJoinHandler);

				if (syncFeatureChanged || audioRecHandler != audioRecHandlerOld) syncFeature.insertSyncHandler(audioRecHandler);
			}

		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Moves a new chunk's start to the sync start offset, keeping its end and z-order. Infos that
	 * are not RecorderInfo, such as those of other features, are ignored.
	 */
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabAudioSyncGroup audioSyncGroup, long lineOfs, long studioTime, long masterTime)
	{
		Object infoObject = syncHandler.getInfoObject();
		if (infoObject == null || !(infoObject instanceof RecorderInfo)) return;
		RecorderInfo info = (RecorderInfo) infoObject;

		synchronized (recorderInfoList)
		{
			// Only move a newly created chunk :
			if (info.audioRecorderPrepare != true) return;
		}

		AudioChunk audioRecorderChunk = info.audioRecorderChunk;

		if (audioRecorderChunk == null) return;

		try
		{
			if (logger.isLoggable(Level.FINER)) logger.finer("     - prepare AudioRecorder: lineOfs=" + lineOfs + ", chunkLineOfs=" + audioRecorderChunk.getChunkOfs() + " -> " + lineOfs + ", modelOfs=" + audioRecorderChunk.getModelOfs() + ", modelEnd=" + audioRecorderChunk.getModelEnd());

			MutableChunkModel chunkModel = audioLine.getMutableChunkModel();

			// Only the start moves; the end keeps the open Long.MAX_VALUE set at creation.
			if (chunkModel != null) chunkModel.moveChunk(audioRecorderChunk, lineOfs, audioRecorderChunk.getChunkEnd(), audioRecorderChunk.getZOrder());
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * The recorder has no MIDI ports, so both MIDI variants do nothing.
	 */
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiInputPort midiInputPort, long lineOfs, long studioTime, long masterTime)
	{}

	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiOutputPort midiOutputPort, long lineOfs, long studioTime, long masterTime)
	{}

	/**
	 * Join and record handlers share one info, so both may release it; remove returns false on the
	 * second call, which makes teardown run once per info.
	 */
	protected void releaseSyncHandler(SyncHandler syncHandler)
	{
		Object infoObject = syncHandler.getInfoObject();
		if (infoObject == null || !(infoObject instanceof RecorderInfo)) return;
		RecorderInfo info = (RecorderInfo) infoObject;

		boolean releaseAudioRecorder = true;
		boolean releaseSampleCursor = true;
		boolean releaseRecorderJoiner = true;
		boolean releaseRealAudioModel = true;
		boolean flushCachedAudioModel = true;
		boolean releaseRecorderChunk = true;

		synchronized (recorderInfoList)
		{
			if (!recorderInfoList.remove(info)) return;

			// Releasing the active info clears it, so every object of this info is then released.
			if (recorderInfoActive == info) recorderInfoActive = null;

			RecorderInfo active = recorderInfoActive;
			if (active != null)
			{
				// Each object is released only when the active info holds a different one; shared
				// objects stay alive for the newer pass.
				releaseAudioRecorder = info.audioRecorder != active.audioRecorder;
				releaseSampleCursor = info.audioRecorderCursor != active.audioRecorderCursor;
				releaseRecorderJoiner = info.audioRecorderJoiner != active.audioRecorderJoiner;
				releaseRealAudioModel = info.audioRecorderRealModel != active.audioRecorderRealModel;
				flushCachedAudioModel = info.audioRecorderCachedModel != active.audioRecorderCachedModel;
				releaseRecorderChunk = info.audioRecorderChunk != active.audioRecorderChunk;
			}
		}

		WaxLabAudioRecorder audioRecorder = info.audioRecorder;

		if (audioRecorder != null)
		{
			// Fields are cleared even when the object is kept, so this info no longer refers to
			// anything the active pass owns.
			info.audioRecorder = null;

			if (releaseAudioRecorder) try
			{
				audioRecorder.shutdown();
			}
			catch (Throwable e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		SampleCursor audioRecorderCursor = info.audioRecorderCursor;

		if (audioRecorderCursor != null)
		{
			info.audioRecorderCursor = null;

			if (releaseSampleCursor) try
			{
				audioRecorderCursor.close();
			}
			catch (Throwable e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		WaxLabAudioJoinerInfo joinerInfo = info.audioRecorderJoiner;
		if (joinerInfo != null)
		{
			info.audioRecorderJoiner = null;

			if (releaseRecorderJoiner)
			{
				SyncHandler.AudioProcHandler joinHandler = info.audioJoinHandler;

				// The joiner goes back through the join handler's group; with no join handler it
				// is not released there.
				WaxLabAudioSyncGroup syncGroup = (joinHandler == null) ? null : joinHandler.group;
				if (syncGroup != null) syncGroup.releaseAudioJoiner(joinerInfo);
			}
		}

		RealAudioModel realAudioModel = info.audioRecorderRealModel;
		CachedAudioModel cachedAudioModel = info.audioRecorderCachedModel;

		if (realAudioModel != null && releaseRealAudioModel)
		{
			if (logger.isLoggable(Level.FINER)) logger.finer("Closing RealAudioModel (only): " + realAudioModel + " -> " + cachedAudioModel);

			try
			{
				realAudioModel.close();
			}
			catch (Throwable e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

			realAudioModel = null;
		}

		// The cached model is only flushed, not closed, since it backs the fixed chunk created
		// below.
		if (cachedAudioModel != null && flushCachedAudioModel)
		{
			try
			{
				cachedAudioModel.flush();
			}
			catch (Throwable e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		MutableChunkModel chunkModel = audioLine.getMutableChunkModel();
		AudioChunk audioRecorderChunk = info.audioRecorderChunk;

		// Without a cached model the live chunk cannot be replaced and stays on the line.
		if (chunkModel != null && audioRecorderChunk != null && cachedAudioModel != null && releaseRecorderChunk)
		{
			if (logger.isLoggable(Level.FINER)) logger.finer("Releasing AudioRecorderChunk: " + audioRecorderChunk + " -> " + cachedAudioModel);

			try
			{
				long chunkOfs = audioRecorderChunk.getChunkOfs();
				long modelOfs = audioRecorderChunk.getModelOfs();
				long chunkEnd = info.stopLineOfs;

				// With no stop offset the end follows the recorded length, e.g. chunkOfs 5000,
				// nano length 3000, modelOfs 200 gives end 7800 and modelEnd 7800 - 5000 + 200 =
				// 3000.
				if (chunkEnd == Long.MIN_VALUE)
				{
					logger.info("TODO chunkOfs=" + chunkOfs + ", stopLineOfs=" + chunkEnd);

					chunkEnd = chunkOfs + cachedAudioModel.getNanoLength() - modelOfs;
				}

				// Clamping keeps the length non-negative, e.g. when less than the latency was
				// recorded the chunk becomes empty with modelEnd equal to modelOfs.
				if (chunkEnd < chunkOfs) chunkEnd = chunkOfs;

				long modelEnd = chunkEnd - chunkOfs + modelOfs;

				MutableLineChunk recordedAudioChunk = cachedAudioModel.createLineChunk(chunkOfs, chunkEnd, modelOfs, modelEnd);

				// The rec chunk is cleared only if the line still points at this chunk, so a newer
				// pass's chunk is kept.
				if (audioLine.getRecChunk() == audioRecorderChunk) audioLine.setRecChunk(null);

				// The recorded chunk is added before the live one is removed, so the recorded
				// range is on the line between the two calls.
				chunkModel.addChunk(recordedAudioChunk);
				chunkModel.removeChunk(audioRecorderChunk);

				if (audioRecorderChunk instanceof MutableLineChunk) ((MutableLineChunk) audioRecorderChunk).close();
			}
			catch (Throwable e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// References are dropped whether or not they were released, leaving nothing behind to be
		// torn down twice.
		info.audioRecorderCachedModel = null;
		info.audioRecorderRealModel = null;
		info.audioRecorderChunk = null;

		info.audioRecorderPorts = null;

		info.audioJoinHandler = null;
		info.audioRecHandler = null;
	}

}
