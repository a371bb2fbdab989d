package com.dravivik.util;

/**
 * Marks an object that holds files (a drop target accepts it like a {@link FileLink}).
 */
public interface FileContext {
}
