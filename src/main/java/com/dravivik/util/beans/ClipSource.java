package com.dravivik.util.beans;

/**
 * The origin of objects put on the clipboard. It is told when its objects are pasted.
 */
public interface ClipSource {

	public int getClipAction();

	public boolean isClipActionSupported(int action);

	/**
	 * Called once for each object handed out of the clipboard.
	 */
	public void objectTransferred(Object object, int action);

}
