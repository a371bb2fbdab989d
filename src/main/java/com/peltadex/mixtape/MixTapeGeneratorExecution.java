/*
 * Runs one mix tape generation as a stoppable platform execution. The generator does the work in
 * execute. The resulting crate is then added to the media tree and announced from the Swing event
 * thread. Progress queries and stop requests are passed straight to the generator.
 */
package com.peltadex.mixtape;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MutableMediaCrate;
import com.dravivik.util.media.manager.MediaManagerPanel;
import com.dravivik.util.media.manager.MediaTableViewPanel;
import com.dravivik.util.media.manager.MediaTreeToolContext;
import com.dravivik.util.media.manager.MediaTreeViewPanel;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MixTapeGeneratorExecution extends AbstractExecution {

	private final MediaEntry[] mediaEntries;
	private final MediaTableViewPanel mediaTableViewPanel;
	private final MixTapeGeneratorOptions generatorOptions;
	private final MixTapeGenerator mixTapeGenerator;

  public MixTapeGeneratorExecution(
  	MediaEntry[] mediaEntries,
  	MediaTableViewPanel mediaTableViewPanel,
  	MixTapeGeneratorOptions generatorOptions,
  	MixTapeGenerator mixTapeGenerator) {
  	this.mediaEntries = mediaEntries;
  	this.mediaTableViewPanel = mediaTableViewPanel;
  	this.generatorOptions = generatorOptions;
  	this.mixTapeGenerator = mixTapeGenerator;
  	// Stop support is switched on so the execution can be cancelled, and the stop override below
  	// passes the request on to the generator.
  	setName("Mix Tape Generator");
  	setDescription("Mix Tape Generator");
  	setStopSupported(true);
  }

	protected void execute() throws Exception {
   	MediaCrate mixTapeCrate =
   		mixTapeGenerator.generateMixTape(mediaEntries, generatorOptions);
   	// A null crate ends the job with no tree change and no message.
   	if (mixTapeCrate == null) {
   		return;
   	}
   	// Tree and dialog changes are queued onto the Swing event dispatch thread, where Swing
   	// components are meant to be touched.
   	SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
	   		MediaManagerPanel mmp = mediaTableViewPanel.getMediaManagerPanel();
	      MediaTreeToolContext mediaTreeToolContext = mmp.getMediaTreeToolContext();
	      MediaTreeViewPanel mtvp = mediaTreeToolContext.getMediaTreeViewPanel();
	      MutableMediaCrate rootCrate = mtvp.getRootCrate();
	      // The crate goes under the tree root and is then selected, so the user sees it at once.
	      rootCrate.addCrate(mixTapeCrate);
	      mediaTreeToolContext.setSelectedCrate(mixTapeCrate);
	      double startErrorRate = mixTapeGenerator.getStartErrorRate();
	      double currentErrorRate = mixTapeGenerator.getCurrentErrorRate();
	      String title = String.valueOf(getName());
	      String message = "Generated new mix tape crate: "+mixTapeCrate.getName()+"\n\n";
	      // Rounds to three decimals, for example 0.123456 becomes round(123.456) = 123, shown as
	      // 0.123.
	      message += "Source error rate: "+(Math.round(startErrorRate*1000d)/1000d)+"\n";
	      message += "Output error rate: "+(Math.round(currentErrorRate*1000d)/1000d)+"\n";
	      int messageType = JOptionPane.INFORMATION_MESSAGE;
	      JOptionPane.showMessageDialog(mediaTableViewPanel, message, title, messageType);
			}
		});
	}

	public double getProgress() {
		return mixTapeGenerator.getProgress();
	}

	@Override
	public void stop() {
		// The generator is asked to stop before the base class stop runs.
		mixTapeGenerator.stop();
		super.stop();
	}

}
