package com.dravivik.util;

import java.io.File;

/**
 * An object that stands for a file (for example a dropped bean).
 */
public interface FileLink {

	File getFile();
}
