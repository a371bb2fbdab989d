package com.peltadex.studio.plugin;

import java.io.Serializable;

/**
 * Collection of Wax Monster preference properties/values.
 */
public class PeltaDexPreferences implements Serializable, Cloneable {
	/**
	 * Keep this value fixed. Changing it makes preferences serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 454353453664553L;

	/** no config option / never load/start default project */
	public static final int DEFAULT_PROJECT_NONE = 0;
	/** constant for empty default project */
	public static final int DEFAULT_PROJECT_EMPTY = 1;
	/** load/start last project as default */
	public static final int DEFAULT_PROJECT_LAST = 2;
	/** load/start user selected project as default */
	public static final int DEFAULT_PROJECT_PATH = 3;
	
	// preferences property/value collection
	private boolean preloadClasses = false;
	private boolean loadDefaultProject = false;
	private boolean autoStartDefaultProject = false;
	/**
	 * The type starts as DEFAULT_PROJECT_LAST even though loadDefaultProject starts false, so the
	 * two flags are set independently.
	 */
	private int defaultProjectType = DEFAULT_PROJECT_LAST;
	private String defaultProjectPath;
	/**
	 * Null until set. The getter returns and the setter stores the caller's array itself, so
	 * changes to that array show up here. Nothing in this class trims it to maxRecentProjects.
	 */
	private String[] recentProjectPaths;
	/**
	 * Defaults to 10. The setter accepts any int, including zero or negative values.
	 */
	private int maxRecentProjects = 10;
	
	/**
	 * @return the preloadClasses
	 */
	public boolean isPreloadClasses() {
		return preloadClasses;
	}

	/**
	 * @param preloadClasses the preloadClasses to set
	 */
	public void setPreloadClasses(boolean preloadClasses) {
		this.preloadClasses = preloadClasses;
	}

	/**
	 * @return the loadDefaultProject
	 */
	public boolean isLoadDefaultProject() {
		return loadDefaultProject;
	}

	/**
	 * @param loadDefaultProject the loadDefaultProject to set
	 */
	public void setLoadDefaultProject(boolean loadDefaultProject) {
		this.loadDefaultProject = loadDefaultProject;
	}

	/**
	 * @return the autoStartDefaultProject
	 */
	public boolean isAutoStartDefaultProject() {
		return autoStartDefaultProject;
	}

	/**
	 * @param autoStartDefaultProject the autoStartDefaultProject to set
	 */
	public void setAutoStartDefaultProject(boolean autoStartDefaultProject) {
		this.autoStartDefaultProject = autoStartDefaultProject;
	}

	/**
	 * @return the defaultProjectPath
	 */
	public String getDefaultProjectPath() {
		return defaultProjectPath;
	}

	/**
	 * @param defaultProjectPath the defaultProjectPath to set
	 */
	public void setDefaultProjectPath(String defaultProjectPath) {
		this.defaultProjectPath = defaultProjectPath;
	}

	/**
	 * @return the defaultProjectType
	 */
	public int getDefaultProjectType() {
		return defaultProjectType;
	}

	/**
	 * @param defaultProjectType the defaultProjectType to set
	 */
	public void setDefaultProjectType(int defaultProjectType) {
		// Any int is stored. No check limits it to the DEFAULT_PROJECT_* values 0 to 3.
		this.defaultProjectType = defaultProjectType;
	}

	/**
	 * @return the recentProjectPaths
	 */
	public String[] getRecentProjectPaths() {
		return recentProjectPaths;
	}

	/**
	 * @param recentProjectPaths the recentProjectPaths to set
	 */
	public void setRecentProjectPaths(String[] recentProjectPaths) {
		this.recentProjectPaths = recentProjectPaths;
	}

	/**
	 * @return the maxRecentProjects
	 */
	public int getMaxRecentProjects() {
		return maxRecentProjects;
	}

	/**
	 * @param maxRecentProjects the maxRecentProjects to set
	 */
	public void setMaxRecentProjects(int maxRecentProjects) {
		this.maxRecentProjects = maxRecentProjects;
	}
	
}
