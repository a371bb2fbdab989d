package com.peltadex.studio.plugin;

/**
 * A studio project template: a project zip (a classpath resource path, null for the empty
 * project) with the name, title, comment and priority the template chooser shows and sorts by.
 * The platform fills it from the config children path, name, title, comment and priority.
 */
public class PeltaDexTemplate {

	private String path;
	private String name;
	private String title;
	private String comment;
	private double priority;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}
}
