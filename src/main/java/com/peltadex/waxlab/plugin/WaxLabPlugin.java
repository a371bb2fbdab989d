package com.peltadex.waxlab.plugin;

import com.dravivik.util.Extension;
import com.dravivik.util.ExtensionPoint;
import com.dravivik.util.Injection;
import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.heap.DefaultAreaConfig;
import com.dravivik.util.heap.DefaultHeapConfig;
import com.dravivik.util.heap.Heap;
import com.dravivik.util.heap.HeapManager;
import com.dravivik.util.heap.ManagedHeap;
import com.dravivik.util.heap.plugin.HeapManagerPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This plugin contains Wax Lab processing implementations.
 * 
 */
public class WaxLabPlugin extends Plugin {

    /** Id of this plugin. */
    public final static String WAXLAB_PLUGIN_ID = "com.peltadex.waxlab.plugin.WaxLabPlugin";

    /** Id of scratch pattern provider extension point. */
    public final static String POINT_SCRATCH_PATTERN_PROVIDER = "com.peltadex.editor.ScratchPatternProvider";
    
    /** Id of timecode format extension point. */
    public final static String POINT_TIMECODE_FORMAT = "com.peltadex.timecode.TimecodeFormat";
    
    /** Default heap page size. */
    private final static int DEFAULT_HEAP_PAGE_SIZE = 1024 * 1024;

    /** Default swap file size. */
    private final static long DEFAULT_SWAP_FILE_SIZE = -1L;
    
    /** Default block size. */
    private final static int DEFAULT_BLOCK_SIZE = 256 * 1024;

    /** Default copy buffer size. */
    private final static int DEFAULT_COPY_BUFFER_SIZE = 256 * 1024;
    
    /** The logger. */
    private final static Logger logger = Platform.getLogger(WaxLabPlugin.class);
    
    /**
     * Returns singleton instance of this plugin.
     * 
     * @return singleton instance of this plugin
     * @throws Exception
     *             if singleton instance cannot be determined
     */
    public static WaxLabPlugin getInstance() throws Exception {
        // The plugin must be registered under WAXLAB_PLUGIN_ID as a WaxLabPlugin; otherwise the
        // cast throws ClassCastException.
        return (WaxLabPlugin) Platform.getInstance().getPlugin(
                WAXLAB_PLUGIN_ID);
    }
    
    private volatile HeapManager heapManager;
    private volatile Heap mutationHeap;
    /**
     * Starts at 256 * 1024 = 262,144, which is a quarter of the 1,048,576 default page size.
     */
    private int mutationBlockSize = DEFAULT_BLOCK_SIZE;
    
    /**
     * Default constructor.
     */
    public WaxLabPlugin() {
    }
    
    @Override
    protected void startup() {
        super.startup();
    }
    
    @Override
    protected void shutdown() {
        super.shutdown();
    }
    
    @Override
    protected void extensionAvailable(ExtensionPoint point, Extension x) {
        super.extensionAvailable(point, x);
    }
    
    @Override
    protected void extensionUnavailable(ExtensionPoint point, Extension x) {
        super.extensionUnavailable(point, x);
    }
    
    @Override
    protected Injection getInjection() {
        return super.getInjection();
    }
    
    /**
     * Returns heap manager to use for mutation heap.
     * 
     * @return heap manager to use for mutation heap
     * @throws Exception
     *             if heap manager cannot be determined
     */
    protected HeapManager getHeapManager() throws Exception {
        // Lazy creation locked on this. getMutationHeap calls this method while holding the same
        // monitor; Java monitors are reentrant, so that nested call cannot deadlock.
        if (heapManager == null) {
            synchronized (this) {
                if (heapManager == null) {
                    setHeapManager(createHeapManager());
                }
            }
        }
        // If createHeapManager throws, the field stays null and the next call tries again.
        return heapManager;
    }
    
    /**
     * Sets heap manager to use for mutation heap.
     * 
     * @param heapManager
     *            heap manager to use for mutation heap
     */
    protected void setHeapManager(HeapManager heapManager) {
        this.heapManager = heapManager;
    }
    
    /**
     * Creates heap manager to use for mutation heap.
     * 
     * @return new heap manager to use for mutation heap
     * @throws Exception
     *             if heap manager cannot be created
     */
    protected HeapManager createHeapManager() throws Exception {
        return HeapManagerPlugin.getInstance().getHeapManager();
    }

    /**
     * Returns heap to use for mutations.
     * 
     * @return heap to use for mutations
     * @throws Exception
     *             if heap cannot be determined
     */
    public Heap getMutationHeap() throws Exception {
        // Created at most once per plugin instance. Its heap manager is resolved inside the same
        // lock through getHeapManager.
        if (mutationHeap == null) {
            synchronized (this) {
                if (mutationHeap == null) {
                    setMutationHeap(createMutationHeap());
                }
            }
        }
        return mutationHeap;
    }

    /**
     * Sets heap to use for mutations.
     * 
     * @param mutationHeap
     *            heap to use for mutations
     */
    protected void setMutationHeap(ManagedHeap mutationHeap) {
        this.mutationHeap = mutationHeap;
    }

    /**
     * Creates heap to use for mutations.
     * 
     * @return new heap to use for mutations
     * @throws Exception
     *             if heap cannot be created
     */
    protected ManagedHeap createMutationHeap() throws Exception {
        DefaultHeapConfig heapConfig = null;
        if (heapConfig == null) {
            heapConfig = createMutationHeapConfig();
        }
        final HeapManager hm = getHeapManager();
        // Each call creates a new heap from the manager, which is why getMutationHeap caches the
        // result.
        final ManagedHeap heap = hm.createHeap(heapConfig);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Created mutation heap: " + heap);
        }
        return heap;
    }

    /**
     * Creates heap configuration to use for mutation heap.
     * 
     * @return heap configuration to use for mutation heap
     */
    public static DefaultHeapConfig createMutationHeapConfig() {
        /* Initialize global heap config */
        final DefaultHeapConfig heapConfig = new DefaultHeapConfig();
        // Public and static, so callers can build a heap with the same settings without the plugin
        // instance. Each call returns a new config.
        heapConfig.setName("WaxLabMutationHeap");
        heapConfig.setDefaultPageSize(DEFAULT_HEAP_PAGE_SIZE);
        heapConfig.setCopyBufferSize(DEFAULT_COPY_BUFFER_SIZE);
        heapConfig.setJavaHeapPreferred(true);

        /* Initialize default area configs */
        DefaultAreaConfig areaConfig;

        /* Initialize java heap area config */
        areaConfig = new DefaultAreaConfig();
        // Of the three areas, only the swap-file area is enabled.
        areaConfig.setAreaEnabled(false);
        heapConfig.setJavaHeapAreaConfig(areaConfig);

        /* Initialize direct heap area config */
        areaConfig = new DefaultAreaConfig();
        areaConfig.setAreaEnabled(false);
        heapConfig.setDirectHeapAreaConfig(areaConfig);

        /* Initialize swap file area config */
        areaConfig = new DefaultAreaConfig();
        areaConfig.setAreaEnabled(true);
        // DEFAULT_SWAP_FILE_SIZE is passed through unchanged.
        areaConfig.setMaxAreaSize(DEFAULT_SWAP_FILE_SIZE);
        heapConfig.setSwapFileAreaConfig(areaConfig);
        
        /* Return completed config */
        return heapConfig;
    }

    /**
     * Returns block size to use for mutations.
     * 
     * @return block size to use for mutations
     */
    public int getMutationBlockSize() {
        return mutationBlockSize;
    }

    /**
     * Sets block size to use for mutations.
     * 
     * @param blockSize
     *            block size to use
     */
    protected void setMutationBlockSize(int blockSize) {
        // The value is stored as given, with no range check.
        this.mutationBlockSize = blockSize;
    }
}
