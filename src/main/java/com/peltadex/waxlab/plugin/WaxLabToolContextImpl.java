package com.peltadex.waxlab.plugin;

import com.dravivik.util.Tools;
import com.dravivik.util.beans.BeanProperty;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.tooling.AbstractToolContext;
import com.dravivik.util.workbench.DesktopView;
import com.dravivik.util.workbench.Perspective;
import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.ViewConstraints;
import com.dravivik.util.workbench.Workbench;
import com.dravivik.util.workbench.WorkbenchUtilities;
import com.peltadex.studio.impl.StudioXmlUtil;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.dvs.WaxLabDvsPanel;
import com.peltadex.waxlab.dvs.WaxLabDvsView;
import com.peltadex.waxlab.impl.AbstractScratchLine;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.impl.WaxLabPluginContext;
import com.peltadex.waxlab.view.AbstractWaxLabPanel;
import com.peltadex.waxlab.view.DefaultWaxLabPanel;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Rectangle;

import javax.swing.JOptionPane;

/**
 * WaxLabToolContextImpl provides methods that allow access to the
 * waxLab functions and implements those calls by delegating to the
 * waxLab panel.<br>
 * Note that this class is also a plugin context implementation.
 * 
 */
public class WaxLabToolContextImpl
		extends AbstractToolContext
		implements WaxLabToolContext, WaxLabPluginContext
{
	// Private Constants:
	private static final String KEY_DVS_BOUNDS = "dvsBounds";
	/**
	 * These keys are both written in updateWaxLabDeviceProperties and read in setDvsViewVisible.
	 * Renaming one on one side only drops the stored state silently.
	 */
	private static final String KEY_DVS_DETACHED = "dvsDetached";
	private static final String KEY_DVS_DETACHED_BOUNDS = "dvsDetachedBounds";
	private static final String KEY_DVS_DECK_LAYOUT = "dvsDeckLayout";
	
	/**
	 * <code>waxLab</code> is the waxLab session being manipulated by this context.
	 */
	private WaxLab waxLab;

	/**
	 * <code>lockFactory</code> is the lock factory handed to the DVS panel.
	 */
	private LockFactory lockFactory;
	/**
	 * <code>waxLabPanel</code> is the main panel associated with this context.
	 */
	private AbstractWaxLabPanel waxLabPanel;
	
	/**
	 * The dvs view that is added to the perspective to display
	 * the DVS decks to the user.
	 */
	private volatile WaxLabDvsView waxLabDvsView;
	
	/**
	 * Panel shown inside the WaxLabDvsView.
	 */
	private volatile WaxLabDvsPanel waxLabDvsPanel;

	/**
	 * Constructor initializing this ToolContext.
	 * @param waxLabPanel  the waxLabPanel being used by this context.
	 * @param waxLab  the waxLab being used by this context.
	 * @param lockFactory  the lock factory used to lock objects.
	 */
	public WaxLabToolContextImpl(AbstractWaxLabPanel waxLabPanel, WaxLab waxLab, LockFactory lockFactory)
	{
		this.waxLabPanel = waxLabPanel;
		this.waxLab = waxLab;
		this.lockFactory = lockFactory;
		// This runs before any subclass constructor body, so an override sees the three fields
		// above set but its own fields still at their defaults.
		this.initWaxLabToolContextImpl();
	}
	
	//Needed to support extension of this class, subclasses can add
	//their own custom initialization.
	protected void initWaxLabToolContextImpl()
	{
		// expose the panel's bean properties:
		try {
			// Each context property is bound to the panel bean property of the same name. If the
			// panel lacks any of these, construction fails.
			setProperty("openEnabled", BeanProperty.getBeanProperty(waxLabPanel, "openEnabled"));
			setProperty("saveEnabled", BeanProperty.getBeanProperty(waxLabPanel, "saveEnabled"));
			setProperty("startEnabled", BeanProperty.getBeanProperty(waxLabPanel, "startEnabled"));
			setProperty("pauseEnabled", BeanProperty.getBeanProperty(waxLabPanel, "pauseEnabled"));
			setProperty("stopEnabled", BeanProperty.getBeanProperty(waxLabPanel, "stopEnabled"));
			setProperty("lineSelected", BeanProperty.getBeanProperty(waxLabPanel, "lineSelected"));
			setProperty("moveUpEnabled", BeanProperty.getBeanProperty(waxLabPanel, "moveUpEnabled"));
			setProperty("moveDownEnabled", BeanProperty.getBeanProperty(waxLabPanel, "moveDownEnabled"));
			setProperty("linePanelAreaSelected", BeanProperty.getBeanProperty(waxLabPanel, "linePanelAreaSelected"));
			setProperty("linePanelCopyEnabled", BeanProperty.getBeanProperty(waxLabPanel, "linePanelCopyEnabled"));
			setProperty("linePanelCutEnabled", BeanProperty.getBeanProperty(waxLabPanel, "linePanelCutEnabled"));
			setProperty("linePanelPasteEnabled", BeanProperty.getBeanProperty(waxLabPanel, "linePanelPasteEnabled"));
			setProperty("audioLineSelected", BeanProperty.getBeanProperty(waxLabPanel, "audioLineSelected"));
			setProperty("timecodeLineSelected", BeanProperty.getBeanProperty(waxLabPanel, "timecodeLineSelected"));
			setProperty("editorCopyEnabled", BeanProperty.getBeanProperty(waxLabPanel, "editorCopyEnabled"));
			setProperty("editorCloneEnabled", BeanProperty.getBeanProperty(waxLabPanel, "editorCloneEnabled"));
			setProperty("editorCutEnabled", BeanProperty.getBeanProperty(waxLabPanel, "editorCutEnabled"));
			setProperty("editorPasteEnabled", BeanProperty.getBeanProperty(waxLabPanel, "editorPasteEnabled"));
			setProperty("editorPropertiesEnabled", BeanProperty.getBeanProperty(waxLabPanel, "editorPropertiesEnabled"));
			setProperty("editorElementsSelected", BeanProperty.getBeanProperty(waxLabPanel, "editorElementsSelected"));
		} catch (Exception error) {
			// The wrapped error is thrown out of the constructor, so no context exists when a
			// binding fails.
			throw new RuntimeException(error);
		}
	}

	/* ------------------------------------------------------------------------------------------
	 *  WaxLabToolContext interface methods
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * @return the waxLab that the tools under this context will be operating on.
	 */
	@Override
	public WaxLab getStudio()
	{
		// This reads the session from the panel, not the waxLab field. The deck count and the DVS
		// panel use the field, so the two follow different references if the panel is given
		// another session.
		return waxLabPanel.getWaxLab();
	}

	/**
	 * Open the open file dialog for the waxLab that the plugins from
	 * this tool context are operating on.
	 */
	@Override
	public void showOpenFileDialog()
	{
		waxLabPanel.actionOpen();
	}
	
	/**
	 * Save the waxLab session that is currently being operated on.
	 */
	@Override
	public void save()
	{
		waxLabPanel.actionSave();
	}

	/**
	 * Option controller, this action will display the waxLab options
	 * available to the users configuration.
	 */
	@Override
	public void showSettingsDialog()
	{
		waxLabPanel.showSettingsDialog();
	}

	/**
	 * Show the wizard dialog of the waxLab panel.
	 */
	@Override
	public void showWizardDialog()
	{
		waxLabPanel.showWizardDialog();
	}

	/**
	 * Add an audio line to the waxLab session.
	 */
	@Override
	public void showAddAudioLineDialog()
	{
		waxLabPanel.addAudioLine();
	}
	
	/**
	 * Add a MIDI line to the waxLab session.
	 */
	@Override
	public void showAddMidiLineDialog()
	{
		waxLabPanel.addMidiLine();
	}
	
	/**
	 * Add a timecode line to the waxLab session.
	 */
	@Override
	public void showAddTimecodeLineDialog()
	{
		waxLabPanel.addTimecodeLine();
	}
	
	/**
	 * Add an editor line to the waxLab session.
	 */
	@Override
	public void showAddEditorLineDialog()
	{
		waxLabPanel.addEditorLine();
	}

	/**
	 * Show the line configuration dialog for the selected line.
	 */
	@Override
	public void showConfigureSelectedLineDialog()
	{
		waxLabPanel.showLineConfigDialog();
	}
	
    /**
     * Attach or Show the views that are needed to display the DVS deck view.
     * The view can be either attached or detached.
     */
    @Override
    public void showDvsViewAction()
    {
    	// If we do not have any decks, then nothing will
    	// be displayed since without a deck line, the view
    	// will not work in the first place
    	int numDecks = 0;
    	// Only scratch lines with a deck count. Null lines and every other line type are skipped,
    	// so a session made only of such lines gets the warning.
    	int numLines = waxLab.getLineCount();
    	for (int i = 0; i < numLines; i++) {
    		// Get the line:
    		Line line = waxLab.getLineAt(i);
    		
    		// If it is a scratch line, then add it to
    		// the number of decks:
    		if (line!=null && (line instanceof AbstractScratchLine)) {
    			// Cast to an abstract scratch line so we
    			// can check whether it has a deck:
    			AbstractScratchLine scratchLine = (AbstractScratchLine) line;
    			
        		ScratchDeck scratchDeck = scratchLine.getScratchDeck();
        		if (scratchDeck != null) {
        			numDecks++;
        		}
    		}//end if(line instanceof ...)
    	}
    	
    	 //If there are no decks then warn the user and stop here
    	if(numDecks < 1){
    		String title = "Missing DVS-Decks";
    		String message = "There are currently no DVS decks (lines) in this project to display.";
    		int messageType = JOptionPane.WARNING_MESSAGE;
    		// The warning returns before setDvsViewVisible, so the view is neither created nor
    		// shown.
    		JOptionPane.showMessageDialog(waxLabPanel, message, title, messageType);
    		return;
    	}//end if(numDecks < 1)
    	
    	//If no errors then show it to the user
        setDvsViewVisible(true);
    }

    /**
     * Hide the DVS view that was displayed to the user.
     */
    @Override
    public void hideDvsViewAction()
    {
        setDvsViewVisible(false);
    }

    @Override
    public boolean isDvsViewVisible()
    {
        WaxLabDvsView dvsView = waxLabDvsView;
        return dvsView != null && dvsView.getParent() != null;
    }
    
	/**
	 * Start operations for the associated waxLab session.
	 */
	@Override
	public void start()
	{
		waxLabPanel.actionStart();
	}

	/**
	 * Pause operations for the associated waxLab session.
	 */
	@Override
	public void pause()
	{
		waxLabPanel.actionPause();
	}
	
	/**
	 * Stop operations for the associated waxLab session.
	 */
	@Override
	public void stop()
	{
		waxLabPanel.actionStop();
	}

	/**
	 * Return the selected lines in this panel.
	 */
	@Override
	public Line[] getSelectedLines()
	{
		return waxLabPanel.getSelectedStudioLines();
	}

	/**
	 * @return  the orientation of the panel.
	 */
	@Override
	public int getOrientation()
	{
		return waxLabPanel.getOrientation();
	}
	
	/**
	 * @param  orientation(int)  the new orientation of the panel.
	 */
	@Override
	public void setOrientation(int orientation)
	{
		waxLabPanel.setOrientation(orientation);
	}
	
	/**
	 * Not supported yet.
	 */
	public void clearSelectedLines()
	{
		throw new UnsupportedOperationException("TODO");
	}
	
	/**
	 * Not supported yet.
	 */
	public void clearAllLines()
	{
		throw new UnsupportedOperationException("TODO");
	}
	
	/**
	 * Delete the selected lines from the WaxLab lines.
	 */
	@Override
	public void removeSelectedLines()
	{
		waxLabPanel.removeSelectedLines();
	}

	/**
	 * Delete all lines from the WaxLab.
	 */
	@Override
	public void removeAllLines()
	{
		waxLabPanel.removeAllLines();
	}

	/**
	 * Move the selected lines by the given number of positions.
	 * @param positions(int) the number of positions to move.
	 */
	@Override
	public void moveSelectedLines(int positions)
	{
		waxLabPanel.moveSelectedLines(positions);
	}

	/**
	 * @return  the line being maximized on the panel.
	 */
	@Override
	public Line getMaximizedLine()
	{
		return waxLabPanel.getMaximizedLine();
	}
	
	/**
	 * @param  line  the line being set as the maximized line.
	 */
	@Override
	public void setMaximizedLine(Line line)
	{
		waxLabPanel.setMaximizedLine(line);
	}
	
	/**
	 * Each delegate below passes the panel's exceptions to the caller without handling them.
	 */
	@Override
	public void removeSelectedElements() throws Exception
	{
		waxLabPanel.removeSelectedElements();
	}

	@Override
	public void copySelectedElements() throws Exception
	{
		waxLabPanel.copySelectedElements();
	}

	@Override
	public void cloneSelectedElements() throws Exception
	{
		waxLabPanel.cloneSelectedElements();
	}

	@Override
	public void cutSelectedElements() throws Exception
	{
		waxLabPanel.cutSelectedElements();
	}
	
	@Override
	public void pasteElements() throws Exception
	{
		waxLabPanel.pasteElements();
	}
	
	@Override
	public void insertTimecodePoint() throws Exception
	{
		waxLabPanel.insertTimecodePoint();
	}

	@Override
	public void insertFaderClick() throws Exception
	{
		waxLabPanel.insertFaderClick();
	}	
	
	@Override
	public void showInsertScratchPatternDialog() throws Exception
	{
		waxLabPanel.showInsertScratchPatternDialog();
	}
	
	@Override
	public void showProperties() throws Exception
	{
		waxLabPanel.showPropertiesDialog();
	}

	@Override
	public void openTimecodeGeneratorDialog() throws Exception
	{
		waxLabPanel.openTimecodeGeneratorDialog();
	}

	@Override
	public void openMovieGeneratorDialog() throws Exception
	{
		waxLabPanel.openMovieGeneratorDialog();
	}

	@Override
	public void openTimecodeDecoderDialog() throws Exception
	{
		waxLabPanel.openTimecodeDecoderDialog();
	}

	@Override
	public void openScratchAnalyzerDialog() throws Exception
	{
		waxLabPanel.openScratchAnalyzerDialog();
	}

	@Override
	public void showExportSelectedLineDialog() throws Exception
	{
		waxLabPanel.showExportSelectedLineDialog();
	}

	@Override
	public void selectAll() throws Exception
	{
		waxLabPanel.selectAll();
	}

	@Override
	public void deselectAll() throws Exception
	{
		waxLabPanel.deselectAll();
	}

	@Override
	public void invokeCopyAction() throws Exception
	{
		waxLabPanel.invokeCopyAction();
	}
	
	@Override
	public void invokeCutAction() throws Exception
	{
		waxLabPanel.invokeCutAction();
	}

	@Override
	public void invokeDeleteAction() throws Exception
	{
		waxLabPanel.invokeDeleteAction();
	}

	@Override
	public void invokePasteAction() throws Exception
	{
		waxLabPanel.invokePasteAction();
	}

	@Override
	public void invokePasteReplaceAction() throws Exception
	{
		waxLabPanel.invokePasteReplaceAction();
	}

	@Override
	public void invokeInsertFileAction() throws Exception
	{
		waxLabPanel.invokeInsertFileAction();
	}

	@Override
	public void invokeReverseAction() throws Exception
	{
		waxLabPanel.invokeReverseAction();
	}

	@Override
	public void invokeInverseAction() throws Exception
	{
		waxLabPanel.invokeInverseAction();
	}

	public void updateWaxLabDeviceProperties()
	{
		// Nothing is stored without a device. The DVS values are written only when the view sits
		// in a DesktopView; for any other parent, earlier stored values stay as they were.
		WaxLabDevice device = waxLabPanel.getWaxLabDevice();
		if (device == null)
		{
			return;
		}
		
		// Also add any dvs view/panel properties:
		WaxLabDvsView dvsView = waxLabDvsView;
		// The view field stays null until the DVS view is first shown, so a save before that
		// stores no DVS values.
		if (dvsView != null)
		{
			View dvsParent = dvsView.getParent();
			if (dvsParent != null && (dvsParent instanceof DesktopView))
			{
				DesktopView desktopView = (DesktopView) dvsParent;
				Rectangle bounds = desktopView.getViewNormalBounds(dvsView);
				if (bounds != null)
				{
					// Values are stored as strings in the form the restore in setDvsViewVisible
					// parses: StudioXmlUtil rectangles, "true"/"false" and a decimal layout.
					device.setProperty(KEY_DVS_BOUNDS, StudioXmlUtil.formatRectangle(bounds));
				}
				Rectangle detachedBounds = desktopView.getViewDetachedBounds(dvsView);
				if (detachedBounds != null)
				{
					device.setProperty(KEY_DVS_DETACHED_BOUNDS, StudioXmlUtil.formatRectangle(detachedBounds));
				}
				boolean detached = desktopView.isViewDetached(dvsView);
				// The detached flag is written on every save from a DesktopView, while each bounds
				// value is written only when the desktop reports one.
				device.setProperty(KEY_DVS_DETACHED, String.valueOf(detached));
				// This reads the field directly, so saving never creates the DVS panel.
				WaxLabDvsPanel dvsPanel = waxLabDvsPanel;
				if (dvsPanel != null)
				{
					int deckLayout = dvsPanel.getDeckLayout();
					device.setProperty(KEY_DVS_DECK_LAYOUT, String.valueOf(deckLayout));
				}
			}
		}
	}
	
    //Either show or hide the DVS view in the workbench perspective
    protected void setDvsViewVisible(boolean visible){
        //Make sure we have everything we need first
        Workbench workbench = WorkbenchUtilities.getWorkbench(waxLabPanel);
        // Without a workbench or a perspective, showing and hiding both do nothing and report
        // nothing.
        if (workbench == null) {
            return;
        }
        Perspective perspective = workbench.getPerspective();
        if (perspective == null) {
            return;
        }
        //Nothing to hide if the DVS view was never created
        if(waxLabDvsView == null && visible == false){
            return;
        }
        //Create or get the dvsView now since we know we need it right now
        WaxLabDvsView dvsView = getWaxLabDvsView();
        if(dvsView == null){
            return;
        }
        ViewConstraints constr = null;
        //Show the dvs view for the DVS system panel
        if(visible == true){
            //Get the WaxLab Device so we can restore the stored
            //view settings from it.
            WaxLabDevice device = (waxLabPanel == null) ? null :
                                waxLabPanel.getWaxLabDevice();
            //Now we have a device, pull the stored settings and
            //set those values up using new view constraints.
            if(device != null){
                // Constraints are built only when normal bounds were stored. Stored detached
                // bounds or a stored detached flag without normal bounds are never applied.
                String value = device.getProperty(KEY_DVS_BOUNDS);
                //Only build constraints when normal bounds were stored
                if(value != null){
                    constr = new ViewConstraints();
                    Rectangle rect = StudioXmlUtil.parseRectangle(value);
                    //This is the value for the Normal-Bounds
                    if(rect != null){
                        constr.setBounds(rect);
                    }
                    //Test for any DETACHED values
                    value = device.getProperty(KEY_DVS_DETACHED_BOUNDS);
                    rect = StudioXmlUtil.parseRectangle(value);
                    //This is the value for the Detached-Bounds
                    if(rect != null){
                        constr.setDetachedBounds(rect);
                    }
                    //Go and get the detached value to set it in the ViewConstraints
                    value = device.getProperty(KEY_DVS_DETACHED);
                    //If it's not equal to null, then add the detached value
                    if(value != null){
                        // Any stored value other than "true", in any case, restores the view as
                        // attached.
                        boolean detached = "true".equalsIgnoreCase(value);
                        //Set the detached constraints State
                        constr.setDetached(detached);
                    }
                    //Set the ViewConstraints on the WaxLabDvsView
                    dvsView.setViewConstraints(constr);
                }//end if(value != null)
                
                //Restore the deck layout of the panel
                WaxLabDvsPanel dvsPanel = getWaxLabDvsPanel();
                // The deck layout is restored whether or not bounds were stored. It uses
                // getWaxLabDvsPanel, which returns the panel the view was built around.
                if(dvsPanel != null){
                	String dvsValue = device.getProperty(KEY_DVS_DECK_LAYOUT);
                	// An empty value is skipped and surrounding spaces are trimmed, so " 3 "
                	// restores layout 3. A non-numeric value leaves the panel's current layout
                	// unchanged.
                	if(dvsValue != null && dvsValue.length() > 0){
                		try{
                		int deckLayout = Integer.parseInt(dvsValue.trim());
                		dvsPanel.setDeckLayout(deckLayout);
                		}catch(NumberFormatException nfe){
                			//An invalid stored layout is ignored
                		}
                	}
                }//end if(dvsPanel != null)
            }//end if(device != null)
            //Add the view to the perspective
            perspective.addView(dvsView);
            //Without stored constraints the view is shown detached
            if(constr == null){
                perspective.detachView(dvsView);
            }
            //Last but not least, put it out front of everything
            perspective.toFront(dvsView);
        }else{
            // The removed view stays in the field, so the next show reuses it together with its
            // panel and deck layout; its bounds are kept in the device properties for that show.
            updateWaxLabDeviceProperties();
            perspective.removeView(dvsView);
        } 		
    }//end setDvsViewVisible(...)

	//Create or Get the local instance of the DVS view ...
	protected WaxLabDvsView getWaxLabDvsView()
	{
	    // The view is created at most once per context, inside the lock on this, and is kept
	    // through the setter so that an overridden setter sees it.
	    if(waxLabDvsView == null){
	        synchronized(this){
	            if(waxLabDvsView == null){
	                //Set the local version with a created instance
	                setWaxLabDvsView(createWaxLabDvsView());
	            }//end if(waxLabDvsView == null)
	        }//end synchronized (this) ...
	    }//end if(waxLabDvsView == null)
	    //Otherwise, return the current instance
	    return waxLabDvsView;
	}//end getWaxLabDvsView()

	//Set the local instance of the waxLabDvsView ...
	protected void setWaxLabDvsView(WaxLabDvsView waxLabDvsView){
	    // This only replaces the reference. A view already added to the perspective stays there,
	    // and a later hide removes only the view held here.
	    this.waxLabDvsView = waxLabDvsView;
	}//end setWaxLabDvsView(...)

	//Return a new instance of the DVS view ...
	protected WaxLabDvsView createWaxLabDvsView(){
	    //Get the panel to show in the view
	    WaxLabDvsPanel dvsPanel = getWaxLabDvsPanel();
	    //Create the view around the panel
	    WaxLabDvsView dvsView = new WaxLabDvsView(dvsPanel);
	    //WaxLabView Attributes ...
	    dvsView.setName("WaxLabDvsView");
	    dvsView.setTitle("Wax Lab DVS");
	    dvsView.setTooltip("Wax Lab (Digital Vinyl System)");
	    dvsView.setIcon(Tools.getIcon(DefaultWaxLabPanel.class, "/com/peltadex/waxlab/view/icons/deck_icon.gif"));
	    //Set the said WaxLabDvsView on the waxLabDvsPanel
	    dvsPanel.setDvsView(dvsView);
	    return dvsView;
	}//end createWaxLabDvsView()

	//Create or Get the local instance of the DVS panel ...
	protected WaxLabDvsPanel getWaxLabDvsPanel(){
	    // The panel is created on first use, inside the lock on this, and reused after that.
	    if(waxLabDvsPanel == null){
	        synchronized(this){
	            if(waxLabDvsPanel == null){
	                //Set the local version with a created instance
	                setWaxLabDvsPanel(createWaxLabDvsPanel());
	            }//end if(waxLabDvsPanel == null)
	        }//end synchronized (this) ...
	    }//end if(waxLabDvsPanel == null)
	    //Otherwise, return the current instance
	    return waxLabDvsPanel;
	}//end getWaxLabDvsPanel()

	//Set the local instance of the waxLabDvsPanel ...
	protected void setWaxLabDvsPanel(WaxLabDvsPanel waxLabDvsPanel){
	    this.waxLabDvsPanel = waxLabDvsPanel;
	}//end setWaxLabDvsPanel(...)

	//Return a new instance of the DVS panel ...
	protected WaxLabDvsPanel createWaxLabDvsPanel(){
	    //Create the panel
	    WaxLabDvsPanel dvsPanel = new WaxLabDvsPanel(lockFactory);
	    dvsPanel.setOpaque(true);
	    //Set both the context and the waxLab objects on this panel
	    dvsPanel.setPluginContext(this);
	    dvsPanel.setWaxLab(waxLab);
	    //Get the settings being used by the WaxLab panel.
	    WaxLabViewSettings viewSettings = waxLabPanel.getViewSettings();
	    //Make sure that the viewSettings are set on this panel
	    dvsPanel.setViewSettings(viewSettings);
	    //All done, return a new WaxLabDvsPanel
	    return dvsPanel;
	}//end createWaxLabDvsPanel()

}   //end class WaxLabToolContextImpl ...
