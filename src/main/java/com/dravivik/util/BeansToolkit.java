package com.dravivik.util;

/**
 * The toolkit of bean services (clipboard, drop support, undo); the platform supplies
 * {@code com.dravivik.util.beans.AbstractBeansToolkit}.
 */
public interface BeansToolkit {
}
