package com.peltadex.waxlab.dvs;

/**
 * For UI elements that can be scaled at a variable stop.
 */
public interface Scalable {
	/**
	 * Get the weight for the variable stop that the component will be put into.
	 * @param w weight.
	 */
	public void getVariableWeight(ScalableWeight w);
	
	/**
	 * Get the relative scale factor of the object's normal size, at the variable stop.
	 * @return the scale factor.
	 */
	public double getVariableFactor();
	
	/**
	 * Set the current variable factor, as got from <code>getVariableFactor()</code>
	 */
	public void setVariableFactor(double variableFactor);
}
