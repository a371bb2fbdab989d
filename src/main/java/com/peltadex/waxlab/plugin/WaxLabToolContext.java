package com.peltadex.waxlab.plugin;

import com.dravivik.util.tooling.ToolContext;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.WaxLab;

public interface WaxLabToolContext extends ToolContext {

	/** Property name indicating whether the <code>open</code> operation is enabled.*/
	public static final String PROPERTY_OPEN_ENABLED = "openEnabled";
	/** Property name indicating whether the <code>save</code> operation is enabled.*/
	public static final String PROPERTY_SAVE_ENABLED = "saveEnabled";
	/** Property name indicating whether the <code>start</code> operation is enabled.*/
	public static final String PROPERTY_START_ENABLED = "startEnabled";
	/** Property name indicating whether the <code>pause</code> operation is enabled.*/
	public static final String PROPERTY_PAUSE_ENABLED = "pauseEnabled";
	/** Property name indicating whether the <code>stop</code> operation is enabled.*/
	public static final String PROPERTY_STOP_ENABLED = "stopEnabled";
	/** Property name indicating whether a line is selected or not. */
	public static final String PROPERTY_LINE_SELECTED = "lineSelected";
	/** Property name indicating that the move down operation is enabled. */
	public static final String PROPERTY_LINE_MOVE_DOWN_ENABLED = "moveDownEnabled";
	/** Property name indicating that the move up operation is enabled. */
	public static final String PROPERTY_LINE_MOVE_UP_ENABLED = "moveUpEnabled";
	/** Property name indicating that an area of the line panel is selected. */
	public static final String PROPERTY_LINE_PANEL_AREA_SELECTED = "linePanelAreaSelected";
	/** Property name indicating that the copy operation is enabled. */
	public static final String PROPERTY_LINE_PANEL_COPY_ENABLED = "linePanelCopyEnabled";
	/** Property name indicating that the cut operation is enabled. */
	public static final String PROPERTY_LINE_PANEL_CUT_ENABLED = "linePanelCutEnabled";
	/** Property name indicating that the paste operation is enabled. */
	public static final String PROPERTY_LINE_PANEL_PASTE_ENABLED = "linePanelPasteEnabled";
	/** Property name indicating whether an audio line is selected or not. */
	public static final String PROPERTY_AUDIO_LINE_SELECTED = "audioLineSelected";
	/** Property name indicating whether a timecode line is selected or not. */
	public static final String PROPERTY_TIMECODE_LINE_SELECTED = "timecodeLineSelected";
	/** Edit menu property indicating that the clone operation is enabled. */
	public static final String PROPERTY_EDITOR_CLONE_ENABLED = "editorCloneEnabled";
	/** Edit menu property indicating that the copy operation is enabled. */
	public static final String PROPERTY_EDITOR_COPY_ENABLED = "editorCopyEnabled";
	/** Edit menu property indicating that the cut operation is enabled. */
	public static final String PROPERTY_EDITOR_CUT_ENABLED = "editorCutEnabled";
	/** Edit menu property indicating that elements are selected. */
	public static final String PROPERTY_EDITOR_ELEMENTS_SELECTED = "editorElementsSelected";
	/** Edit menu property indicating that the paste operation is enabled. */
	public static final String PROPERTY_EDITOR_PASTE_ENABLED = "editorPasteEnabled";
	/** Edit menu property indicating that the properties operation is enabled. */
	public static final String PROPERTY_EDITOR_PROPERTIES_ENABLED = "editorPropertiesEnabled";
	
	//--------------------------------------------------------------------------	
	WaxLab getStudio();
	//--------------------------------------------------------------------------
	// file menu actions
	/** 
	 * Opens a file selection dialog for choosing a file to open.
	 */
	void showOpenFileDialog();
	//--------------------------------------------------------------------------
	/**
	 * Saves the current project.
	 */
	void save();
	//--------------------------------------------------------------------------	
	/**
	 * Shows the new WaxLab wizard.
	 */
	void showWizardDialog();
	//--------------------------------------------------------------------------	
	void showSettingsDialog();
	//--------------------------------------------------------------------------
	// edit menu actions
	/**
	 * Displays a dialog with options to add a new audio line.
	 */
	void showAddAudioLineDialog();
	//--------------------------------------------------------------------------
	/**
	 * Displays a dialog with options to add a new midi line.
	 */
	void showAddMidiLineDialog();
	//--------------------------------------------------------------------------
	/**
	 * Displays a dialog with options to add a new timecode line.
	 */
	void showAddTimecodeLineDialog();
	//--------------------------------------------------------------------------
	/**
	 * Displays a dialog with options to add a new editor line.
	 */
	void showAddEditorLineDialog();
	//--------------------------------------------------------------------------
	/**
	 * Configures the selected lines.
	 */
	void showConfigureSelectedLineDialog();
	//--------------------------------------------------------------------------
	void showDvsViewAction();
	//--------------------------------------------------------------------------
	void hideDvsViewAction();
	//--------------------------------------------------------------------------
	/**
	 * @return whether the DVS view is shown in the workbench
	 */
	boolean isDvsViewVisible();
	//--------------------------------------------------------------------------
	// transport actions
	/**
	 * Starts the time engine at the current position.
	 */
	void start();
	//--------------------------------------------------------------------------
	/**
	 * Pauses the time engine.
	 */
	void pause();
	//--------------------------------------------------------------------------
	/**
	 * Stops the time engine.
	 */
	void stop();
	//--------------------------------------------------------------------------
	// line actions
	/**
	 * Returns an array of currently selected <code>Line</code>s.
	 * 
	 * @return	An array of <code>Line</code>s.
	 */
	Line[] getSelectedLines();
	//--------------------------------------------------------------------------
	/**
	 * @return Returns the orientation of the line panel.
	 */
	int getOrientation();
	//--------------------------------------------------------------------------
	/**
	 * Sets the orientation of the line panel.
	 *
	 * @param orientation The orientation to set.
	 */
	void setOrientation(int orientation);
	//--------------------------------------------------------------------------
	void removeSelectedLines();
	//--------------------------------------------------------------------------
	void removeAllLines();
	//--------------------------------------------------------------------------
	void moveSelectedLines(int direction);
	//--------------------------------------------------------------------------
	Line getMaximizedLine();
	//--------------------------------------------------------------------------
	void setMaximizedLine(Line maximizedLine);
	//--------------------------------------------------------------------------
	// editor side actions
	void removeSelectedElements() throws Exception;
	//--------------------------------------------------------------------------
	void copySelectedElements() throws Exception;
	//--------------------------------------------------------------------------
	void cloneSelectedElements() throws Exception;
	//--------------------------------------------------------------------------
	void cutSelectedElements() throws Exception;
	//--------------------------------------------------------------------------
	void pasteElements() throws Exception;
	//--------------------------------------------------------------------------
	void insertTimecodePoint() throws Exception;
	//--------------------------------------------------------------------------
	void insertFaderClick() throws Exception;
	//--------------------------------------------------------------------------
	void showInsertScratchPatternDialog() throws Exception;
	//--------------------------------------------------------------------------
	void showProperties() throws Exception;
	//--------------------------------------------------------------------------
	// analyze actions
	void openTimecodeDecoderDialog() throws Exception;
	//--------------------------------------------------------------------------
	void openScratchAnalyzerDialog() throws Exception;
	//--------------------------------------------------------------------------
	// Generate actions
	void openTimecodeGeneratorDialog() throws Exception;
	//--------------------------------------------------------------------------
	void openMovieGeneratorDialog() throws Exception;
	//--------------------------------------------------------------------------
	void showExportSelectedLineDialog() throws Exception;
	//--------------------------------------------------------------------------
	void selectAll() throws Exception;
	//--------------------------------------------------------------------------
	void deselectAll() throws Exception;
	//--------------------------------------------------------------------------
	// Editor actions
	void invokeCopyAction() throws Exception;
	//--------------------------------------------------------------------------
	void invokeCutAction() throws Exception;
	//--------------------------------------------------------------------------
	void invokeDeleteAction() throws Exception;
	//--------------------------------------------------------------------------
	void invokePasteAction() throws Exception;
	//--------------------------------------------------------------------------
	void invokePasteReplaceAction() throws Exception;
	//--------------------------------------------------------------------------
	void invokeInsertFileAction() throws Exception;
	//--------------------------------------------------------------------------
	void invokeReverseAction() throws Exception;
	//--------------------------------------------------------------------------
	void invokeInverseAction() throws Exception;
	//--------------------------------------------------------------------------
}
