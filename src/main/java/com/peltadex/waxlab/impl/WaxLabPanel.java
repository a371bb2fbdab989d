package com.peltadex.waxlab.impl;

import com.dravivik.util.Clock;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.WaxLab;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * An abstract representation for all WaxLab MainPanel components.
 */
public interface WaxLabPanel {
	/**
	 * Returns the Component associated with this WaxLabPanel.
	 * 
	 * @return The Component instance associated with this WaxLabPanel.
	 */
	public Component getComponent();
	
	/**
	 * Returns the WaxLab instance associated with this WaxLabPanel.
	 * 
	 * @return The WaxLab instance associated with this WaxLabPanel.
	 */
	public WaxLab getWaxLab();
	
	/**
	 * Returns the WaxLabDevice instance associated with this WaxLabPanel.
	 * 
	 * @return The WaxLabDevice instance associated with this WaxLabPanel.
	 */
	public WaxLabDevice getWaxLabDevice();
	
	/**
	 * Sets the WaxLabDevice instance associated with this WaxLabPanel.
	 * 
	 * @param device The WaxLabDevice instance to associate with this WaxLabPanel.
	 */
	public void setWaxLabDevice(WaxLabDevice device);
	
	/**
	 * Assigns the specified file to this MainPanel.
	 * 
	 * @param file The file to assign to this MainPanel.
	 * 
	 * @throws IOException If an error occurs.
	 */
	public void loadWaxLabFile(File file) throws IOException; 
	
	/**
	 * Assigns the specified url to this MainPanel.
	 * 
	 * @param url The url to assign to this MainPanel.
	 * 
	 * @throws IOException If an error occurs.
	 */
	public void loadWaxLabFile(URL url) throws IOException; 
	
	/**
	 * Assigns the specified filename to this MainPanel.
	 * 
	 * @param filename The filename to assign to this MainPanel.
	 * @param locate If this flag is set, a file that is not found is searched for with the file locator.
	 * 
	 * @throws IOException If an error occurs.
	 */
	public void loadWaxLabFile(String filename, boolean locate) throws IOException;
	
	/**
	 * Executes the save action.
	 */
	public void actionSave();
	
	/**
	 * Executes the save as action.
	 */
	public void actionSaveAs();
	
	/**
	 * Executes the open action.
	 */
	public void actionOpen();
	
	/**
	 * Shows the settings dialog to the user.
	 */
	public void showSettingsDialog();
	
	/** 
	 * Shows the wizard dialog to the user.
	 */
	public void showWizardDialog();
	
	/**
	 * Shows the configurator dialog for the context line.
	 */
	public void showLineConfigDialog();
	
	/**
	 * Shows the timecode dialog for the context line.
	 */
	public void openTimecodeDecoderDialog();
	
	/**
	 * Shows the analyzer dialog for the context line.
	 */
	public void openScratchAnalyzerDialog();
	
	/**
	 * Shows the export line dialog for the context line.
	 */
	public void showExportSelectedLineDialog();
	
	/**
	 * Removes the selected lines in this panel.
	 */
	public void removeSelectedLines();
	
	/** 
	 * Removes all lines in this panel.
	 */
	public void removeAllLines();
	
	/**
	 * Moves the selected line up or down according to the given direction.
	 * 
	 * @param movement The direction to move the line.
	 */
	public void moveSelectedLines(int movement);
	
	/**
	 * Returns the maximized line in this panel.
	 * 
	 * @return The maximized line in this panel.
	 */
	public Line getMaximizedLine();
	
	/**
	 * Maximizes the specified line.
	 * 
	 * @param line The line to maximize.
	 */
	public void setMaximizedLine(Line line);
	
	/**
	 * Scrolls the line at the given index into view.
	 * 
	 * @param index The line index to scroll.
	 */
	public void scrollLineToVisible(int index);
	
	/**
	 * Adds a new audio line to this panel.
	 */
	public void addAudioLine();
	
	/**
	 * Adds a new midi line to this panel.
	 */
	public void addMidiLine();
	
	/**
	 * Adds a new timecode line to this panel.
	 */
	public void addTimecodeLine();
	
	/** 
	 * Adds a new editor line to this panel.
	 */
	public void addEditorLine();
	
	/**
	 * Removes all of the selected elements in this panel.
	 */
	public void removeSelectedElements();
	
	/**
	 * Cuts all of the selected elements in this panel and places them into the clipboard.
	 */
	public void cutSelectedElements();
	
	/**
	 * Clones all of the selected elements in this panel.
	 * 
	 * @throws Exception If an error occurs.
	 */
	public void cloneSelectedElements() throws Exception;
	
	/**
	 * Copies all of the selected elements in this panel and places them into the clipboard.
	 * 
	 * @throws Exception If an error occurs.
	 */
	public void copySelectedElements() throws Exception;
	
	/**
	 * Pastes all of the selected elements from the clipboard into this panel.
	 * 
	 * @throws Exception If an error occurs.
	 */
	public void pasteElements() throws Exception;
	
	/**
	 * Shows the properties dialog.
	 */
	public void showPropertiesDialog();
	
	/**
	 * Inserts a new timecode click point with the insertion point.
	 */
	public void insertTimecodePoint();
	
	/**
	 * Inserts a new fader click with the insertion point.
	 */
	public void insertFaderClick();
	
	/**
	 * Shows the scratch pattern dialog with the insertion point.
	 */
	public void showInsertScratchPatternDialog();
	
	/**
	 * Selects all elements in the this panel.
	 */
	public void selectAll();
	
	/**
	 * Deselects all elements in the this panel.
	 */
	public void deselectAll();
	
	/**
	 * Returns the clock used by this panel.
	 * 
	 * @return The clock used by this panel.
	 */
	public Clock getClock();
	
	/**
	 * Sets the clock used by this panel.
	 * 
	 * @param clock The clock used by this panel.
	 */
	public void setClock(Clock clock);
	
	/**
	 * Returns the SyncMediator used by this panel.
	 * 
	 * @return The SyncMediator used by this panel.
	 */
	public SyncMediator getMediator();
	
	/**
	 * Sets the SyncMediator used by this panel.
	 * 
	 * @param mediator The SyncMediator used by this panel.
	 */
	public void setMediator(SyncMediator mediator);
}
