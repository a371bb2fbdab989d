/*
 * ObjectInputStream that retries a failed class lookup under a different package prefix.
 * resolveClass first tries normal resolution. Only after a ClassNotFoundException does it rewrite
 * a name starting with oldPackagePrefix to start with newPackagePrefix, then load it through this
 * class's loader. If that also fails, the original exception is rethrown, so callers see the first
 * failure.
 */
package com.dravivik.util.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves classes of saved objects that were written under the old package prefix
 * by mapping them to the new package prefix.
 */
public class ZOldMuellerObjectInputStream extends ObjectInputStream {
	private static final Logger logger = Logger.getLogger(ZOldMuellerObjectInputStream.class.getName());
	
	private final String oldPackagePrefix = "com.mueller.";
	private final String newPackagePrefix = "com.dravivik.";
	
	public ZOldMuellerObjectInputStream(InputStream in) throws IOException {
		super(in);
	}
	
    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
        	return super.resolveClass(desc);
        } catch (ClassNotFoundException e1) {
        	logger.log(Level.FINE, e1.getMessage(), e1);
        
	    	String name = desc.getName();
	    	if (name.startsWith(oldPackagePrefix)) {
	    		String sub = name.substring(oldPackagePrefix.length());
	    		name = newPackagePrefix + sub;
	        	try {
	        		// initialize is false, so the class is loaded but its static initializers do
	        		// not run here.
	        		return Class.forName(name, false, getClass().getClassLoader());
	        	} catch (Throwable e2) {
	        		logger.log(Level.FINE, e2.getMessage(), e2);
	        	}    		
	    	}
	    	
			throw e1;
        }
    }
}
