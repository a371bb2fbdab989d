/*
 * Wires two table tool actions to mix tape jobs. Each action takes the media table context,
 * collects the rows that carry audio and shows an options dialog. Once the user confirms, it hands
 * the entries to a background execution that is registered with the platform execution manager
 * when one exists. The generator path builds a new crate through a validator-driven generator,
 * while the producer path renders a timestamped WAV file through a WaxLab instance. The last
 * confirmed options of each kind are kept in static fields, so the next dialog opens with them.
 */
package com.peltadex.mixtape;

import com.dravivik.util.ExecutionManager;
import com.dravivik.util.Platform;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.manager.MediaTableEntry;
import com.dravivik.util.media.manager.MediaTableModel;
import com.dravivik.util.media.manager.MediaTableToolContext;
import com.dravivik.util.media.manager.MediaTableViewPanel;
import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.ToolContext;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.impl.WaxLabDeviceInfo;
import com.peltadex.waxlab.impl.WaxLabPanel;
import com.peltadex.waxlab.plugin.WaxLabDeviceProvider;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class MixTapeExtensions {
	
	private static final Logger logger = Logger.getLogger(MixTapeExtensions.class.getName());

	/**
	 * Opens the generator dialog only when the tool context is a media table context; a missing
	 * context or one of another type does nothing.
	 */
	public static class MixTapeGeneratorAction extends TAction {
		public void invoke(Object instance) {
			ToolContext context = getToolContext(instance);
			if (context != null && context instanceof MediaTableToolContext) {
				MediaTableToolContext mttc = (MediaTableToolContext)context;
				showMixTapeGeneratorDialog(mttc);
			}
		}
	}

	public static class MixTapeProducerAction extends TAction {
		public void invoke(Object instance) {
			ToolContext context = getToolContext(instance);
			if (context != null && context instanceof MediaTableToolContext) {
				MediaTableToolContext mttc = (MediaTableToolContext)context;
				showMixTapeProducerDialog(mttc);
			}
		}
	}
	
	/**
	 * Walks every row in order and keeps the media entry only when the row, its media entry and
	 * that entry's audio entry are all non-null, so rows without audio are dropped silently. It
	 * returns MediaEntry objects, not the audio entries, and an empty table yields a zero-length
	 * array rather than null.
	 */
	protected static MediaEntry[] getAudioMediaEntryArray(MediaTableModel mediaTableModel) {
		int rowCount = mediaTableModel.getRowCount();
		LinkedList mediaEntryList = new LinkedList();
		for (int i=0; i<rowCount; i++) {
			MediaTableEntry mte = mediaTableModel.getEntryAt(i);
      if (mte == null) {
      	continue;
      }
      MediaEntry me = mte.getMediaEntry();
      if (me == null) {
      	continue;
      }
      AudioEntry ae = me.getAudioEntry();
      if (ae == null) {
      	continue;
      }
      mediaEntryList.add(me);
		}
		return (MediaEntry[])mediaEntryList.toArray(new MediaEntry[mediaEntryList.size()]);
	}

	/**
	 * A missing link anywhere in the context chain, or a table with no audio rows, makes the
	 * method return without any message.
	 */
	public static void showMixTapeGeneratorDialog(MediaTableToolContext context) {
		if (context == null) {
			return;
		}
		MediaTableViewPanel mediaTableViewPanel = context.getMediaTableViewPanel();
		if (mediaTableViewPanel == null) {
			return;
		}
		MediaLibrary mediaLibrary = mediaTableViewPanel.getMediaLibrary();
		if (mediaLibrary == null) {
			return;
		}
		MediaTableModel mediaTableModel = mediaTableViewPanel.getMediaTableModel();
		if (mediaTableModel == null) {
			return;
		}
		try {
	  	MediaEntry[] audioEntries = getAudioMediaEntryArray(mediaTableModel);
	  	if (audioEntries == null || audioEntries.length < 1) {
	  		return;
	  	}
	  	// Prefills from the previous confirmed run; only the first call builds fresh defaults with
	  	// the name set.
	  	MixTapeGeneratorOptions generatorOptions = lastMixTapeGeneratorOptions;
  		if (generatorOptions == null) {
  			generatorOptions = new MixTapeGeneratorOptions();
  			generatorOptions.setName("Mix Tape");
  		}
			MixTapeGeneratorPanel generatorPanel = new MixTapeGeneratorPanel();
			generatorPanel.setMixTapeGeneratorOptions(generatorOptions);
			boolean perform;
			perform = generatorPanel.showMixTapeGeneratorDialog(mediaTableViewPanel);
	  	if (!perform) {
	  		return;
	  	}
	  	// Reached only after the user confirmed; a null result from the panel aborts before the
	  	// remembered options change.
	  	generatorOptions =
	  		generatorPanel.getMixTapeGeneratorOptions();
	  	if (generatorOptions == null) {
	  		return;
	  	}
	  	lastMixTapeGeneratorOptions = generatorOptions;
	  	
	  	// Upper BPM bound passed to the validator
	  	// TODO Use a constant BPM_MAX
	  	double bpmMaximum = 300.0d;
	  	
	  	// TODO Get the actual RMS max value from the media library
	  	double rmsMaximum = 1.0d;
	  	
	  	// Create validator
	  	MixTapeValidator validator =
	  		new PeltaDexMixTapeValidator(bpmMaximum, rmsMaximum);

	  	// Unseeded, so two runs with the same options can produce different mix tapes.
	  	Random random = new Random();
	  	
			MixTapeGenerator mixTapeGenerator = new PeltaDexMixTapeGenerator(random, validator);
	  	MixTapeGeneratorExecution exec =
	  		new MixTapeGeneratorExecution(
	  			audioEntries, mediaTableViewPanel, generatorOptions, mixTapeGenerator);
			// Registration is optional: without a manager the job still starts but is not tracked.
			ExecutionManager execManager = Platform.getInstance().getExecutionManager();
			if (execManager != null) {
				execManager.addExecution(exec);
			}
			exec.start();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Shared by all callers; each field is replaced only after a confirmed dialog, so a cancelled
	 * dialog keeps the older options.
	 */
	private static MixTapeGeneratorOptions lastMixTapeGeneratorOptions = null;
	private static MixTapeProducerOptions lastMixTapeProducerOptions = null;
	
	public static void showMixTapeProducerDialog(MediaTableToolContext context) {
		if (context == null) {
			return;
		}
		MediaTableViewPanel mediaTableViewPanel = context.getMediaTableViewPanel();
		if (mediaTableViewPanel == null) {
			return;
		}
		MediaLibrary mediaLibrary = mediaTableViewPanel.getMediaLibrary();
		if (mediaLibrary == null) {
			return;
		}
		MediaTableModel mediaTableModel = mediaTableViewPanel.getMediaTableModel();
		if (mediaTableModel == null) {
			return;
		}
		try {
	  	MediaEntry[] audioEntries = getAudioMediaEntryArray(mediaTableModel);
	  	if (audioEntries == null || audioEntries.length < 1) {
	  		return;
	  	}
	  	// Built before the dialog because the panel needs its interpolator registry; a failure
	  	// here ends the method in the catch below.
	  	WaxLab waxLab = createWaxLab();
	  	InterpolatorRegistry interpolatorRegistry = waxLab.getInterpolatorRegistry();
	  	MixTapeProducerOptions producerOptions = lastMixTapeProducerOptions;
  		if (producerOptions == null) {
  			producerOptions = new MixTapeProducerOptions();
  		}
  		// The name has minute resolution, so two runs started within the same minute propose the
  		// same file, which the overwrite prompt below then catches.
  		DateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm");
  		String timeStamp = timestampFormat.format(new Date());
  		String fileName = "MixTape-"+timeStamp+".wav";
  		File dataDir = Platform.getInstance().getDataDir();
  		File audioOutputFile = new File(dataDir, fileName);
  		// Set on every call, even on remembered options, so a reused option set never keeps the
  		// previous output path.
  		producerOptions.setAudioOutputFile(audioOutputFile);
			MixTapeProducerPanel producerPanel = new MixTapeProducerPanel();
			producerPanel.setInterpolatorRegistry(interpolatorRegistry);
			producerPanel.setMixTapeProducerOptions(producerOptions);
			boolean perform;
			perform = producerPanel.showMixTapeProducerDialog(mediaTableViewPanel);
	  	if (!perform) {
	  		return;
	  	}
	  	producerOptions =
	  		producerPanel.getMixTapeProducerOptions();
	  	if (producerOptions == null) {
	  		return;
	  	}
	  	audioOutputFile =
	  		producerOptions.getAudioOutputFile();
	  	if (audioOutputFile == null) {
	  		return;
	  	}
  		// Stored before the overwrite check, so declining the overwrite still keeps these options
  		// for next time.
  		lastMixTapeProducerOptions = producerOptions;
  		// Checks the path returned by the panel, which the user may have changed from the proposed
  		// one; any answer other than OK cancels the run.
  		if (audioOutputFile.exists()) {
	  		String title = "Overwrite existing file ?";
	  		String message = "Are you sure to overwrite the existing file:\n" + audioOutputFile;
	  		int optionType = JOptionPane.OK_CANCEL_OPTION;
	  		int messageType = JOptionPane.WARNING_MESSAGE;
	  		int rc = JOptionPane.showConfirmDialog(
	  			mediaTableViewPanel, message, title, optionType, messageType);
	  		if (rc != JOptionPane.OK_OPTION) {
	  			return;
	  		}
  		}
	  	
	  	Random random = new Random();

  		MixTapeProducer mixTapeProducer = new PeltaDexMixTapeProducer(waxLab, random);
	  	MixTapeProducerExecution exec =
	  		new MixTapeProducerExecution(
	  			audioEntries, producerOptions, mixTapeProducer, waxLab);
			ExecutionManager execManager = Platform.getInstance().getExecutionManager();
			if (execManager != null) {
				execManager.addExecution(exec);
			}
			exec.start();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Obtains the WaxLab through a device's customizer: the provider builds a device, its
	 * customizer is cast to the panel type, and the panel returns its WaxLab. A customizer of
	 * another type fails with a ClassCastException, which the calling dialog method logs.
	 */
	protected static WaxLab createWaxLab() throws Exception {
		WaxLabDeviceProvider waxLabProvider = new WaxLabDeviceProvider();
    WaxLabDevice waxLabDevice = (WaxLabDevice)waxLabProvider.createDevice(
    	new WaxLabDeviceInfo("WaxLabDevice", null));
    WaxLabPanel waxLabPanel = (WaxLabPanel)waxLabDevice.getCustomizer();
    return waxLabPanel.getWaxLab();
	}
	
}
