package com.dravivik.util.midi.file;

import com.dravivik.util.midi.model.TrackModel;

import java.io.File;
import java.io.IOException;

/**
 * Provides a mechanism for storing and retrieving a {@link TrackModel}
 * as a chunked collection of {@link TrackModelPart}s.
 * <p>To load a part from the store, the implementation is given a
 * {@link TrackModel} object into which it inserts the nodes of the
 * loaded {@link TrackModelPart}.</p>
 */
public interface TrackModelFile {
	/**
	 * Gets the file object backing this <tt>TrackModelFile</tt>.
	 * @return the file object backing this <tt>TrackModelFile</tt>.
	 */
	File getFile();
	
	/**
	 * Gets the tick rate associated with the <tt>TrackModelFile</tt>.
	 * @return the tick rate associated with the <tt>TrackModelFile</tt>.
	 */
	float getTickRate();

	/**
	 * Sets the tick rate associated with this <tt>TrackModelFile</tt>.
	 * @param tickRate the new tick rate for this file.
	 */
	void setTickRate(float tickRate) throws IOException;

	/**
	 * Gets the number of parts currently in this
	 * <tt>TrackModelFile</tt>.
	 * @return the number of parts currently in this
	 * <tt>TrackModelFile</tt>.
	 */
	int getPartCount();
	
	/**
	 * Gets the <I>positionalIndex</I>'th part object in this
	 * <tt>TrackModelFile</tt>.
	 * @param positionalIndex the position for which to retrieve part
	 * data; must be greater than or equal to 0, but less than the value
	 * returned by {@link #getPartCount()}.
	 * @return the <I>positionalIndex</I>'th part object in this
	 * <tt>TrackModelFile</tt>.
	 */
	TrackModelPart getPartAt(int positionalIndex);
	
	/**
	 * Creates a new part in this <tt>TrackModelFile</tt>'s datastore.
	 * @param tickOfs the tick offset for the new part object.
	 * @param tickEnd the end of the tick interval specified by the
	 * new part object.
	 * @return a new part object that will be stored in this
	 * <tt>TrackModelFile</tt>.
	 * @throws IOException if an I/O exception occurs in creating a new
	 * part in the data store.
	 */
	TrackModelPart createPart(
		long tickOfs,
		long tickEnd) throws IOException;
	
	/**
	 * Loads the nodes of the specified part into the specified
	 * <tt>TrackModel</tt>, which is provided by the caller.
	 */
	void loadPart(
		TrackModelPart part,
		TrackModel trackModel) throws IOException;
	
	/**
	 * Writes the specified part to the data store.
	 */
	void savePart(TrackModelPart part) throws IOException;

	/**
	 * Deletes a part from the data store.
	 */
	void deletePart(TrackModelPart part) throws IOException;

	/**
	 * Closes this <tt>TrackModelFile</tt>.
	 */
	void close() throws IOException;

	/**
	 * Checks the internal consistency of this <tt>TrackModelFile</tt>.
	 */
	void checkIntegrity() throws IllegalStateException;
}
