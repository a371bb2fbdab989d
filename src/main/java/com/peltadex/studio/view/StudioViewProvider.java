/*
 * Creates and restores studio views for the workbench: each new view receives the provider's tool
 * groups and a Studio made by the plugin. Loading reads the studio file path stored under
 * "studioFile" and opens it in the view's panel, using the platform file locator when the path
 * does not exist as written. Saving writes that path back, or null when the panel has no file. A
 * static switch turns off loading for every provider.
 */
package com.peltadex.studio.view;

import com.dravivik.util.FileLocator;
import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workbench.DefaultViewProvider;
import com.dravivik.util.workbench.View;
import com.peltadex.studio.Studio;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StudioViewProvider extends DefaultViewProvider {

	public static final String VIEW_PROVIDER_ID = "StudioViewProvider";
	
	private static final Logger logger = Platform.getLogger(StudioViewProvider.class);
	
	/**
	 * Static, so one call to setLoadViewDisabled affects every instance at once.
	 */
	private static boolean loadViewDisabled = false;
	
	private ToolGroup toolBarGroup;
	
	/** Popup menu group pops in routing area.
	 */
	private ToolGroup studioPopupMenuGroup;
	
	/** Popup menu group pops when adding devices
	 */
	private ToolGroup addDevicePopupMenuGroup;
	
	/** Popup menu group pops when right clicking devices
	 */
	private ToolGroup devicePopupMenuGroup;
	
	/** Popup menu group pops when right clicking connections
	 */
	private ToolGroup connectionPopupMenuGroup;
	
	@Override
	protected void initView(View v) {
		
		// Base init runs first; then groups and studio are copied onto the view. Any failure,
		// including a view that is not a StudioView, is logged, leaving the view in place possibly
		// without a studio.
		super.initView(v);
		
		try {
			
			StudioView sv= (StudioView) v;
			sv.setToolBarGroup(this.toolBarGroup);
			sv.setStudioPopupMenuGroup(this.studioPopupMenuGroup);
			sv.setAddDevicePopupMenuGroup(this.addDevicePopupMenuGroup);
			sv.setDevicePopupMenuGroup(this.devicePopupMenuGroup);
			sv.setConnectionPopupMenuGroup(this.connectionPopupMenuGroup);
			
			Studio studio = StudioPlugin.getInstance().createStudio(sv);
			
			sv.setStudio(studio);
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	@Override
	public View loadView(Preferences prefs) throws Exception {
		 
		// While disabled, no view is restored and null is returned without consulting the
		// preferences.
		if (loadViewDisabled) return null;
		
		return super.loadView(prefs);
	}
	
	@Override
	protected void loadView(View view, Preferences prefs) throws Exception {
		super.loadView(view, prefs);
		
		if (view != null && view instanceof StudioView) {
			StudioView sv= (StudioView) view;
			
			// Building the panel here uses the groups and studio set in initView.
			StudioPanel sp= sv.getStudioPanel();
			if (sp != null) {
				// load studio file
				
				Object studioFilePath= prefs.getObject("studioFile");
				if (studioFilePath != null) {
					
					String path= studioFilePath.toString();
					if (path != null && path.length() > 0) {
						
						File studioFile= new File(path);
						// A stored path that does not exist as written is handed to the platform
						// locator to resolve.
						if (! studioFile.exists()) {
							FileLocator fileLocator= Platform.getInstance().getFileLocator();
							if (fileLocator != null) {
								
								// A null result skips opening; with no locator at all, the
								// original nonexistent File is still passed to openStudio.
								studioFile= fileLocator.locateFile(path);
							}
						}
						
						if (studioFile != null) {
							sp.openStudio(studioFile);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void saveView(View view, Preferences prefs) throws Exception {
		super.saveView(view, prefs);
		
		if (view != null && view instanceof StudioView) {
			StudioView sv= (StudioView) view;
			
			Studio studio= sv.getStudio();
			// Without a studio or panel this method writes no "studioFile" entry.
			if (studio == null) {
				return;
			}
			
			StudioPanel sp= sv.getStudioPanel();
			if (sp == null) {
				return;
			}
			
			File studioFile= sp.getStudioFile();
			Object studioFilePath= (studioFile == null) ? null : studioFile.getPath();
			// Null is stored when no file is open, so the next load skips opening a studio.
			prefs.setObject("studioFile", studioFilePath);
			
		}
	}
	
	public ToolGroup getToolBarGroup() {
		return toolBarGroup;
	}

	public void setToolBarGroup(ToolGroup toolBarGroup) {
		this.toolBarGroup = toolBarGroup;
	}

	public ToolGroup getStudioPopupMenuGroup() {
		return studioPopupMenuGroup;
	}

	public void setStudioPopupMenuGroup(ToolGroup studioPopupMenuGroup) {
		this.studioPopupMenuGroup = studioPopupMenuGroup;
	}

	public ToolGroup getDevicePopupMenuGroup() {
		return devicePopupMenuGroup;
	}

	public void setDevicePopupMenuGroup(ToolGroup devicePopupMenuGroup) {
		this.devicePopupMenuGroup = devicePopupMenuGroup;
	}

	public ToolGroup getConnectionPopupMenuGroup() {
		return connectionPopupMenuGroup;
	}

	public void setConnectionPopupMenuGroup(ToolGroup connectionPopupMenuGroup) {
		this.connectionPopupMenuGroup = connectionPopupMenuGroup;
	}

	public ToolGroup getAddDevicePopupMenuGroup() {
		return addDevicePopupMenuGroup;
	}

	public void setAddDevicePopupMenuGroup(ToolGroup addDevicePopupMenuGroup) {
		this.addDevicePopupMenuGroup = addDevicePopupMenuGroup;
	}

	public static boolean isLoadViewDisabled() {
		return loadViewDisabled;
	}

	public static void setLoadViewDisabled(boolean loadViewDisabled) {
		StudioViewProvider.loadViewDisabled = loadViewDisabled;
	}

}
