package com.peltadex.editor;

import com.dravivik.util.Platform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Manages scratch configurations and can be used by an
 *  editor without having to implement its own management framework.
 *
 */
public class ScratchPatternManager {
    private static final Logger logger = Logger.getLogger(ScratchPatternManager.class.getName());
    
    /** Singleton pattern implementation*/
    private static volatile ScratchPatternManager INSTANCE;
    
    /** List of the scratchPatternProviders in use*/
    private List scratchPatternProviders = new ArrayList();
    
    
    /** Creates a new instance of scratch pattern manager*/
    protected ScratchPatternManager() {
    }
    
    /** Singleton pattern implementation invoker*/
    public static ScratchPatternManager getInstance() {
        if (INSTANCE == null) {
            // The null check is repeated under the class lock so that two threads that both saw
            // null still create and load only one manager.
            synchronized (ScratchPatternManager.class) {
                if (INSTANCE == null) {
                    ScratchPatternManager manager = new ScratchPatternManager();
                    // Services are loaded once, when the singleton is first built. Providers that
                    // become available later reach the pool only through
                    // registerScratchPatternProvider.
                    manager.loadServices();
                    INSTANCE = manager;
                }
            }
        }
        return INSTANCE;
    }
    
    
    /** Loads the registered scratch pattern providers from the service registry
     *  into the manager's local pool.
     */
    protected void loadServices() {
        try {
            Iterator scratchPatternProviderIter = Platform.getInstance().getServices(ScratchPatternProvider.class);
            while (scratchPatternProviderIter.hasNext()) {
                // Each provider is guarded on its own, so one that fails to load is logged and the
                // remaining providers are still registered.
                try {
                    Object obj = scratchPatternProviderIter.next();
                    if (obj != null && obj instanceof ScratchPatternProvider) {
                        ScratchPatternProvider scratchPatternProvider = (ScratchPatternProvider) obj;
                        registerScratchPatternProvider(scratchPatternProvider);
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("ScratchPatternProvider: " + scratchPatternProvider);
                        }
                    }
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        } catch (Throwable e) {
            // catch ALL throwables just for the case of...
            logger.log(Level.SEVERE, e.getMessage(), e);        }
    }
    
    /** Adds a new scratch pattern factory to the management framework*/
    protected synchronized void registerScratchPatternProvider(ScratchPatternProvider ssProvider) {
        if (ssProvider == null) {
            return;
        }
        scratchPatternProviders.add(ssProvider);
    }
    
    /** Unregisters a scratch pattern factory from the management framework*/
    protected synchronized void unregisterScratchPatternProvider(ScratchPatternProvider ssProvider) {
        scratchPatternProviders.remove(ssProvider);
    }
    
    /** Returns a snapshot array of the scratch pattern providers
     *  avaiable to the manager.
     */
    public synchronized ScratchPatternProvider[] getScratchPatternProviders() {
        // Returns a new array on each call, so callers can iterate it while others register or
        // unregister. An empty pool gives a zero-length array, not null.
        return (ScratchPatternProvider[])scratchPatternProviders.toArray(new ScratchPatternProvider[scratchPatternProviders.size()]);
        
    }
    
}
