/*
 * Holds a File that can be read or set either as a File or as a path string, and forwards changes
 * to applyFile and then to listeners. setValue turns any non-File object into a File built from
 * its toString.
 */
package com.dravivik.util.media.control;

import java.io.File;

public abstract class AbstractFileControl extends AbstractControl implements FileControl {

	private File file;

	@Override
	public Object getValue() {
		return this.file;
	}

	@Override
	public void setValue(final Object value) {
		if (value == null) {
			setFile(null);
		} else if (value instanceof File) {
			setFile((File) value);
		} else {
			final String path = value.toString();
			setFile(new File(path));
		}
	}

	@Override
	public String getPath() {
		final File current = this.file;
		return current == null ? null : current.getPath();
	}

	@Override
	public void setPath(final String path) {
		// A null path clears the file.
		final File newFile = path == null ? null : new File(path);
		setFile(newFile);
	}

	@Override
	public File getFile() {
		return this.file;
	}

	@Override
	public synchronized void setFile(final File file) {
		final File oldFile = this.file;
		if (oldFile == null) {
			if (file == null) {
				return;
			}
		} else {
			if (oldFile.equals(file)) {
				return;
			}
		}

		this.file = file;
		applyFile(file);
		fireControlChanged();
	}

	protected abstract void applyFile(final File file);

}
