package com.peltadex.waxlab.dvs;

import java.awt.Component;

/**
 * One component of a {@link DvsDeckControlTab}, placed at a row and column with the layout
 * weights it takes of the free space.
 */
public class DvsDeckControlElement {
	private Component component;
	private int row;
	private int column;
	private double weightX;
	private double weightY;

	/**
	 * @param component the element's component
	 * @param column its column in the row
	 * @param row its row in the tab
	 */
	public DvsDeckControlElement(Component component, int column, int row) {
		this.component = component;
		this.column = column;
		this.row = row;
	}

	public Component getComponent() {
		return component;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public double getWeightX() {
		return weightX;
	}

	public void setWeightX(double weightX) {
		this.weightX = weightX;
	}

	public double getWeightY() {
		return weightY;
	}

	public void setWeightY(double weightY) {
		this.weightY = weightY;
	}
}
