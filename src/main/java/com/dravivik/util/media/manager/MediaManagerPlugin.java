/*
 * Lazily builds and holds the media subsystem: a media context, a media library backed by a
 * library file in the platform config directory, a directory index cached in a second file, a
 * managed heap, a scanner and analyzer composed from extensions, and an entry pool. Each getter
 * creates its object on first call under the lock on this, and creation chains: the library pulls
 * in the context, scanner and analyzer, and the context pulls in the directory index, sound system
 * and heap. Scanners and analyzers must arrive through extensionAvailable before the first scanner
 * or analyzer getter runs, because each composite is built once from a snapshot. Media players are
 * registered with an owner, and listeners hear of each addition and removal. shutdown closes both
 * library files.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Extension;
import com.dravivik.util.ExtensionPoint;
import com.dravivik.util.ListenerList;
import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.PluginDescriptor;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.Resource;
import com.dravivik.util.format.FileFormatDetector;
import com.dravivik.util.format.FileFormatManager;
import com.dravivik.util.heap.DefaultAreaConfig;
import com.dravivik.util.heap.DefaultHeapConfig;
import com.dravivik.util.heap.Heap;
import com.dravivik.util.heap.HeapConfig;
import com.dravivik.util.heap.HeapManager;
import com.dravivik.util.heap.ManagedHeap;
import com.dravivik.util.heap.plugin.HeapManagerPlugin;
import com.dravivik.util.media.DefaultMediaAnalyzer;
import com.dravivik.util.media.DirectoryMediaIndex;
import com.dravivik.util.media.MediaAnalyzer;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.DefaultMediaContext;
import com.dravivik.util.media.library.LibraryFile;
import com.dravivik.util.media.library.LibraryFileMediaLibrary;
import com.dravivik.util.media.library.LibraryFileUtil;
import com.dravivik.util.media.library.dir.CachedDirectoryMediaIndex;
import com.dravivik.util.media.library.dir.DefaultDirectoryMediaIndex;
import com.dravivik.util.sound.SoundSystem;
import com.dravivik.util.sound.plugin.SoundPlugin;
import com.dravivik.util.tooling.ToolGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

//
// media manager plugin
//

public class MediaManagerPlugin extends Plugin {
	
	private static final Logger logger = Logger.getLogger(MediaManagerPlugin.class
			.getName());

	// this plugin id
	
	public static final String MEDIA_MANAGER_PLUGIN_ID = "com.dravivik.util.media.manager.plugin";
	
	// ui view extension id
	
	public static final String MEDIA_MANAGER_VIEW_PROVIDER_ID = "MediaManagerViewProvider";

	// menu group extension id for playing media resources
	public static final String PLAY_WITH_MENU_GROUP_ID = "Menu_MediaManager_PlayWith";

	// default db and config file names
	
	private static final String DEFAULT_MEDIA_LIBRARY_FILE_NAME = "media.registry";

	/**
	 * Name of the file, inside the config directory, that backs the cached directory index.
	 */
	private static final String DIRECTORY_CACHE_LIBRARY_FILE_NAME = "media.directory";

	// entry pool settings
	
	private static final int DEFAULT_ENTRY_POOL_SIZE = 100000;
	
	/**
	 * Passed with DEFAULT_ENTRY_POOL_SIZE to MediaTableEntryPool in createMediaTableEntryPool.
	 */
	private static final int DEFAULT_ENTRY_POOL_LIMIT = 200000;
	
	// heap manager config settings
	
	private static final int DEFAULT_HEAP_PAGE_SIZE = 1048576;
	
	/**
	 * 128 * 1048576 = 134217728 bytes, the maximum size of the Java heap area; being above zero,
	 * it turns that area on in createDefaultHeapConfig.
	 */
	private static final long DEFAULT_JAVA_HEAP_SIZE = 128 * 1048576;
	
	/**
	 * Zero, so createDefaultHeapConfig leaves the direct heap area turned off.
	 */
	private static final long DEFAULT_DIRECT_HEAP_SIZE = 0;
	
	/**
	 * Stored as the swap file area's maximum size; that area is turned on regardless of this
	 * value.
	 */
	private static final long DEFAULT_SWAP_FILE_SIZE = -1;
	
	/**
	 * Block size handed to DefaultMediaContext, 256 * 1024 = 262144 bytes.
	 */
	private static final int DEFAULT_BLOCK_SIZE = 256 * 1024;
	
	/**
	 * Copy buffer size for the default heap config, 262144 bytes.
	 */
	private static final int DEFAULT_COPY_BUFFER_SIZE = 256 * 1024;
	
	// member fields
	
	private SoundSystem soundSystem;
	
	/**
	 * The lazily created fields are volatile so the unlocked first check in each getter sees a
	 * fully built object.
	 */
	private volatile BaseMediaContext mediaContext;
	
	/**
	 * Opened by createMediaLibrary on first use and closed in shutdown; null until then.
	 */
	private LibraryFile mediaLibraryFile;
	
	private volatile LibraryFileMediaLibrary mediaLibrary;
	
	/**
	 * Opened by createDirectoryMediaIndex; stays null if opening it failed.
	 */
	private LibraryFile directoryLibraryFile;

	/**
	 * Either the cached index wrapping the plain one or, after a failure, the plain index itself.
	 */
	private volatile DirectoryMediaIndex directoryMediaIndex;
	
	private volatile ManagedHeap managedHeap;
	
	private volatile MediaScanner mediaScanner;
	
	/**
	 * Guarded by its own monitor; filled by extensionAvailable and copied once by
	 * createMediaScanner.
	 */
	private List mediaScanners = new ArrayList();
	
	private volatile MediaAnalyzer mediaAnalyzer;
	
	/**
	 * Guarded by its own monitor; filled by extensionAvailable and copied once by
	 * createMediaAnalyzer.
	 */
	private List mediaAnalyzers = new ArrayList();
	
	/**
	 * Its monitor also guards mediaPlayerMap, so both collections always change together.
	 */
	private List mediaPlayers = new ArrayList();
	
	/**
	 * Maps each registered player to the owner object that registered it.
	 */
	private Map mediaPlayerMap = new HashMap();
	
	private volatile MediaTableEntryPool mediaTableEntryPool;
	
	private ListenerList<MediaManagerPluginListener> pluginListeners = new ListenerList(MediaManagerPluginListener.class);
	
	// constructors
	
	public MediaManagerPlugin() {
		
		super();
		
	}

	// get singleton plugin instance
	
	public static MediaManagerPlugin getInstance() throws Exception {

		// Resolves the instance through the platform's plugin registry by MEDIA_MANAGER_PLUGIN_ID
		// instead of holding a static reference.
		return (MediaManagerPlugin) Platform.getInstance().getPlugin(
				MEDIA_MANAGER_PLUGIN_ID);

	}
	
	// life cycle

	protected void startup() {
		
		// Nothing is opened at startup; every resource is created on first access through its
		// getter.
		super.startup();
		
	}
	
	protected void shutdown() {
		
		// Locks this, the same monitor the create paths use, so closing cannot interleave with a
		// file being opened.
		synchronized (this) {
			
			// close media library file
			
			LibraryFile libraryFile = getMediaLibraryFile();
			
			if(libraryFile != null) {
				
				try {
					
					// A failure is logged rather than thrown, so the directory cache file is still
					// closed afterwards.
					libraryFile.close();
					
					libraryFile = null;
					
				} catch (Exception e) {
					
					logger.log(Level.SEVERE, e.getMessage(), e);
					
				}
				
			}
			
			// close directory cache library file

			libraryFile = getDirectoryLibraryFile();
			
			if(libraryFile != null) {
				
				try {
					
					libraryFile.close();
					
					libraryFile = null;
					
				} catch (Exception e) {
					
					logger.log(Level.SEVERE, e.getMessage(), e);
					
				}
				
			}
			
		}
		
		// shutdown plugin
		
		super.shutdown();
		
	}
	
	// manage library file
	
	protected LibraryFile getMediaLibraryFile() {
		
		return mediaLibraryFile;
		
	}
	
	protected void setMediaLibraryFile(LibraryFile libraryFile) {
		
		this.mediaLibraryFile = libraryFile;
		
	}
	
	protected LibraryFile getDirectoryLibraryFile() {
		
		return directoryLibraryFile;
		
	}
	
	protected void setDirectoryLibraryFile(LibraryFile directoryLibraryFile) {
		
		this.directoryLibraryFile = directoryLibraryFile;
		
	}
	
	// factory method for the base media context
	
	protected BaseMediaContext createMediaContext() throws IOException {
		
		// A null parent makes this context a root context.
		MediaContext parent = null;
		
		DirectoryMediaIndex directoryMediaIndex = getDirectoryMediaIndex();
		
		SoundSystem soundSystem = getSoundSystem();
		
		Heap heap = getMediaHeap();
		
        int blockSize = DEFAULT_BLOCK_SIZE;
		
		// Calling getDirectoryMediaIndex and getMediaHeap here may create those objects first,
		// re-entering the lock on this that getMediaContext already holds.
		BaseMediaContext context = new DefaultMediaContext(parent, directoryMediaIndex, soundSystem, heap, blockSize);
		
		return context;
		
	}

	// media context access and registration methods
	
	public BaseMediaContext getMediaContext() throws IOException {
		
		// First check without the lock keeps later calls lock-free; the second check inside stops
		// two threads from both creating a context.
		if(mediaContext == null) {
			
			synchronized (this) {
				
				// double-checked locking pattern
				
				if(mediaContext == null) {
					
					setMediaContext(createMediaContext());
					
				}
				
			}
			
		}
		
		return mediaContext;
		
	}
	
	private void setMediaContext(BaseMediaContext mediaContext) {
		
		this.mediaContext = mediaContext;
		
	}

	// factory method for the directory media index (falls back to the uncached index on failure)
	
	protected DirectoryMediaIndex createDirectoryMediaIndex() {
		
		DirectoryMediaIndex directoryMediaIndex = null;
		
		// Built first so it serves both as the delegate of the cached index and as the fallback.
		DefaultDirectoryMediaIndex defaultMediaIndex = new DefaultDirectoryMediaIndex();
		
		// get/create directory cache library file
		
		try {
			
			MediaContext context = null;
			
			LibraryFile libraryFile = getDirectoryLibraryFile();
			
			// Reuses a file that is already open instead of opening it twice.
			if(libraryFile == null) {
				
				final File configDir = Platform.getInstance().getConfigDir();
				
				File dirCacheFile = new File(configDir, DIRECTORY_CACHE_LIBRARY_FILE_NAME);
				
				// open directory cache library file
				
				boolean readOnly = false;
				
				if(logger.isLoggable(Level.FINE)) {
					
					logger.fine("Opening directory cache file: " + dirCacheFile);
					
				}
				
				// Opened writable with a null context, unlike the media library file, which is
				// given the context.
				libraryFile = openLibraryFile(dirCacheFile, readOnly, context);
				
                setDirectoryLibraryFile(libraryFile);
                
			}
			
			directoryMediaIndex = new CachedDirectoryMediaIndex(defaultMediaIndex, libraryFile);
			
		} catch (Exception e) {
			
			// Any failure in finding the config dir, opening the file or wrapping it is logged and
			// swallowed, leaving directoryMediaIndex null.
			logger.log(Level.SEVERE, e.getMessage(), e);
			
		}
		
		// Falls back to the uncached index, so this method never returns null.
		if(directoryMediaIndex == null) {
			
			directoryMediaIndex = defaultMediaIndex;
			
		}
		
		if(logger.isLoggable(Level.FINE)) {
			
			logger.log(Level.FINE, "DirectoryMediaIndex: " + directoryMediaIndex);
			
		}

		return directoryMediaIndex;
		
	}
	
	protected DirectoryMediaIndex getDirectoryMediaIndex() {
		
		if(directoryMediaIndex == null) {
			
			synchronized (this) {
				
				// double-checked locking pattern
				
				if(directoryMediaIndex == null) {
					
					setDirectoryMediaIndex(createDirectoryMediaIndex());
					
				}
				
			}
			
		}
		
		return directoryMediaIndex;
		
	}
	
	private void setDirectoryMediaIndex(DirectoryMediaIndex directoryMediaIndex) {
		
		this.directoryMediaIndex = directoryMediaIndex;
		
	}

	// factory method for the LibraryFileMediaLibrary
	
	protected synchronized LibraryFileMediaLibrary createMediaLibrary() throws IOException {
		
		//
		// <synchronized> - serialize access to media-library file creation methods
		//
		
		BaseMediaContext context = getMediaContext();
		
		// The scanner and analyzer are created here if needed, which fixes which extensions they
		// contain.
		MediaScanner scanner = getMediaScanner();
		
		MediaAnalyzer analyzer = getMediaAnalyzer();
		
		LibraryFile libraryFile = getMediaLibraryFile();
		
		// Reuses an already open library file, as after a previous creation.
		if(libraryFile == null) {
			
			final File configDir = Platform.getInstance().getConfigDir();
			
			File libFile = new File(configDir, DEFAULT_MEDIA_LIBRARY_FILE_NAME);
			
			// open media library database file
			
			boolean readOnly = false;
			
			if(logger.isLoggable(Level.FINE)) {
				
				logger.fine("Opening media library file: " + libFile);
				
			}

			libraryFile = openLibraryFile(libFile, readOnly, context);
			
			setMediaLibraryFile(libraryFile);
			
		}
		
		// The library is created with an empty id.
		String libraryId = "";
		
		LibraryFileMediaLibrary library = new LibraryFileMediaLibrary(libraryId, context, libraryFile, scanner, analyzer);
		
		// Registers the library with its context before returning it.
		context.registerMediaLibrary(library);
		
		return library;
		
	}
	
	/**
	 * Returns the library built by createMediaLibrary, creating and registering it on first call.
	 */
	public MediaLibrary getMediaLibrary() throws IOException {
		
		if(mediaLibrary == null) {
			
			synchronized (this) {
		
				// double-checked locking pattern
		
				if(mediaLibrary == null) {
					
					setMediaLibrary(createMediaLibrary());
					
				}
				
			}
			
		}
		
		return mediaLibrary;
		
	}
	
	protected void setMediaLibrary(LibraryFileMediaLibrary mediaLibrary) {
		
		this.mediaLibrary = mediaLibrary;
		
	}

	// open library file
	
    protected synchronized LibraryFile openLibraryFile(File libFile, boolean readOnly, MediaContext context) throws IOException {
    	
    	//
    	// <synchronized> - serialize access to library file creation methods
    	//

        LibraryFile libFileObj = LibraryFileUtil.openLibraryFile(context, libFile, readOnly);

        // Synchronized on this, so opening a file is serialized with the other create paths; the
        // work is delegated to LibraryFileUtil.
        return libFileObj;
        
    }

	// check and compact methods
	
	public long checkMediaLibrary() throws IOException {
		
		// Called for its side effect: it forces the library file to be opened; the returned
		// library is not used.
		getMediaLibrary();
		
		LibraryFile libFile = getMediaLibraryFile();
		
		// Returns 0 when no library file is held rather than failing.
		if(libFile == null) {
			
			return 0;
			
		}
	
		return libFile.check();
		
	}
	
	public long compactMediaLibrary() throws IOException {
		
		getMediaLibrary();
		
		LibraryFile libFile = getMediaLibraryFile();
		
		if(libFile == null) {
			
			return 0;
			
		}
		
		// Returns whatever count compact reports, passing through its IOException.
		return libFile.compact();
		
	}
	
	public long exportMediaLibrary(File targetFile) throws IOException {

		// Ensures the library file is open and supplies the context used to open the target file.
		MediaLibrary library = getMediaLibrary(); 
		
		MediaContext context = library.getContext();
		
		LibraryFile libFile = getMediaLibraryFile();
		
		if(libFile == null) {
			
			return 0;
			
		}

		// All entries are read into memory before the target file is opened.
		List entries = new LinkedList();

		libFile.getAllMediaEntries(entries);
		
		int exportedCount = 0;
		
    	// open export library file
    	
    	boolean readOnly = false;
    	
		LibraryFile exportLibFile = LibraryFileUtil.openLibraryFile(context, targetFile, readOnly);
		
		try {
			
			for(Iterator iter = entries.iterator(); iter.hasNext(); ) {
				
				MediaEntry me = (MediaEntry) iter.next();
				
				// Null entries and entries without a resource are skipped and not counted: of 5
				// entries with one null and one lacking a resource, 3 are written and 3 is
				// returned.
				if(me == null) continue;
				
				Resource res = me.getResource();
				
				if(res == null) continue;
				
				exportLibFile.putMediaEntry(res, me);
				
				exportedCount++;
				
			}
			
		} finally {
			
			// The target is closed even when a put throws; that exception then propagates and no
			// count is returned.
			exportLibFile.close();
			
		}
		
		return exportedCount;
		
	}
	
	public void clearDirectoryCache() throws IOException {
		
		// Creates the index if needed; when the cache file could not be opened, this clears the
		// uncached index.
		DirectoryMediaIndex mediaIndex = getDirectoryMediaIndex();
		
		mediaIndex.clearCache();
		
	}
	
	// media scanner
	
	public MediaScanner getMediaScanner() {
		
		if(mediaScanner == null) {
			
			synchronized (this) {
		
				// double-checked locking pattern
		
				if(mediaScanner == null) {
					
					setMediaScanner(createMediaScanner());
					
				}
				
			}
			
		}
		
		return mediaScanner;
		
	}
	
	protected void setMediaScanner(MediaScanner mediaScanner) {
		
		this.mediaScanner = mediaScanner;
		
	}
	
	protected MediaScanner createMediaScanner() {
		
		MediaScanner[] scanners;
		
		synchronized (mediaScanners) {
			
			// Copies under the list's lock so a concurrent extensionAvailable cannot change it
			// mid-copy; the array is empty if no scanner extension arrived.
			scanners = (MediaScanner[]) mediaScanners.toArray(new MediaScanner[mediaScanners.size()]);
			
		}
		
		// create file format detector
		
		FileFormatDetector fileFormatDetector = FileFormatManager.getInstance().createFileFormatDetector();
		
		// create multi media scanner (delegates to the specified scanners)
		
		MediaScanner scanner = new MultiMediaScanner(scanners, fileFormatDetector);
		
		return scanner;
		
	}
	
	// media analyzer

	public MediaAnalyzer getMediaAnalyzer() {
		
		if(mediaAnalyzer == null) {
			
			synchronized (this) {
		
				// double-checked locking pattern
		
				if(mediaAnalyzer == null) {
					
					setMediaAnalyzer(createMediaAnalyzer());
					
				}
				
			}
			
		}
		
		return mediaAnalyzer;
		
	}
	
	protected void setMediaAnalyzer(MediaAnalyzer mediaAnalyzer) {
		
		this.mediaAnalyzer = mediaAnalyzer;
		
	}
	
	protected MediaAnalyzer createMediaAnalyzer() {
		
		MediaAnalyzer[] analyzers;
		
		synchronized (mediaAnalyzers) {
			
			// Same snapshot rule as the scanners: analyzers arriving after this copy are left out.
			analyzers = (MediaAnalyzer[]) mediaAnalyzers.toArray(new MediaAnalyzer[mediaAnalyzers.size()]);
			
		}
		
		// create media analyzer (delegates to the specified analyzers)
		
		MediaAnalyzer analyzer = new DefaultMediaAnalyzer(analyzers);
		
		return analyzer;
		
	}
	
	// handle extensions
	
	protected void extensionAvailable(ExtensionPoint point, Extension x) {
		
		// The base plugin handles the extension first; only the two point ids below are collected
		// here.
		super.extensionAvailable(point, x);
		
		String pointId = point.getId();
		
		if("com.dravivik.util.media.MediaScanner".equals(pointId)) {
			
			try {
				
				// Any failure while instantiating the extension is logged and the extension is
				// dropped.
				Object obj = getExtensionInstance(x);
				
				if(obj instanceof MediaScanner) { 
				
					MediaScanner scanner = (MediaScanner) obj;
					
					synchronized (mediaScanners) {
					
						mediaScanners.add(scanner);
						
					}
		
					if(logger.isLoggable(Level.FINE)) {
						
						logger.fine("MediaScanner: " + scanner);
						
					}
					
				} else {
					
					// An instance of the wrong type is logged and ignored.
					logger.warning("Invalid MediaScanner class: " + obj.getClass().getName());
					
				}
                
            } catch (Exception e) {
                
                logger.log(Level.SEVERE, e.getMessage(), e);
                
            }
            
        } else if("com.dravivik.util.media.MediaAnalyzer".equals(pointId)) {
        	
        	try {
        		
        		Object obj = getExtensionInstance(x);
        		
        		if(obj instanceof MediaAnalyzer) { 
        			
        			MediaAnalyzer analyzer = (MediaAnalyzer) obj;
        			
        			synchronized (mediaAnalyzers) {
        				
        				mediaAnalyzers.add(analyzer);
        				
        			}
        			
        			if(logger.isLoggable(Level.FINE)) {
        				
        				logger.fine("MediaAnalyzer: " + analyzer);
        				
        			}
        			
        		} else {
        			
        			logger.warning("Invalid MediaAnalyzer class: " + obj.getClass().getName());
        			
        		}
        		
        	} catch (Exception e) {
        		
        		logger.log(Level.SEVERE, e.getMessage(), e);
        		
        	}
        	
		} else {
			
			// unknown type
			
			logger.info("extensionAvailable: " + x);
			
		}
		
	}

	// get sound system
	
	public SoundSystem getSoundSystem() {
		
		if(soundSystem == null) {
			
			// Looked up from the sound plugin on first call and cached; this getter takes no lock.
			setSoundSystem(lookupSoundSystem());
			
		}
		
		return soundSystem;
		
	}
	
	protected void setSoundSystem(SoundSystem soundSystem) {
		
		this.soundSystem = soundSystem;
		
	}
	
	protected SoundSystem lookupSoundSystem() {
		
		try {
			
			SoundPlugin soundPlugin = SoundPlugin.getInstance();
			
			SoundSystem soundSystem = soundPlugin.getSoundSystem();
			
			return soundSystem;
			
		} catch (Exception e) {
			
			logger.log(Level.SEVERE, e.getMessage(), e);
			
			// Lookup failures are rethrown unchecked, so they surface through getMediaContext and
			// the getters that depend on it.
			throw new RuntimeException(e);
			
		}
		
	}
	
	// get media heap

	public Heap getMediaHeap() throws IOException {
		
		// Public view of the managed heap; the first call creates it.
		return getManagedHeap();
		
	}
	
	protected Heap getManagedHeap() throws IOException {
	
		if(managedHeap == null) {
			
			synchronized (this) {
		
				// double-checked locking pattern
		
				if(managedHeap == null) {
					
					setManagedHeap(createManagedHeap());
					
				}
				
			}
			
		}
		
		return managedHeap;
		
	}
	
	protected void setManagedHeap(ManagedHeap managedHeap) {
		
		this.managedHeap = managedHeap;
		
	}
	
    protected ManagedHeap createManagedHeap() throws IOException {
    	
    	HeapConfig heapConfig = null;
    	
    	// lookup user-heap config in preferences
    	
		try {

			PreferencesRegistry registry = Platform.getInstance().getPreferencesRegistry();
			
			Preferences prefs = registry.getPreferences("media-manager");
			
			// A custom config is used only when customHeapEnabled is present and true and
			// customHeapConfig holds a HeapConfig; otherwise the default config below is used.
			if(prefs != null && prefs.contains("customHeapEnabled")) {
				
				boolean enabled = prefs.getBoolean("customHeapEnabled");
				
				if(enabled) {
					
					if(prefs.contains("customHeapConfig")) {
						
						Object obj = prefs.getObject("customHeapConfig");
						
						// The instanceof test alone would also reject null.
						if(obj != null && obj instanceof HeapConfig) {
							
							heapConfig = (HeapConfig) obj;
							
						}
						
					}
					
				}
				
			}
			
		} catch (Exception e) {
			
			// A failing preferences lookup is logged and the default config is used.
			logger.log(Level.SEVERE, e.getMessage(), e);
			
		}
    	
		if(heapConfig == null) {
			
			heapConfig = createDefaultHeapConfig();
			
		}
    	
		// create heap instance
		
		try {

			// retrieve Heap Manager plugin
			
			HeapManagerPlugin heapManagerPlugin = HeapManagerPlugin.getInstance();
			
			if(heapManagerPlugin == null) {
				
				// This and the check below throw inside the try, so the catch wraps them again;
				// every failure here reaches the caller as a RuntimeException, not an IOException.
				throw new RuntimeException("HeapManagerPlugin is not available !");
				
			}
			
			HeapManager heapManager = heapManagerPlugin.getHeapManager();
			
			if(heapManager == null) {
				
				throw new RuntimeException("HeapManager is not available !");
				
			}
			
			// create new managed Heap with configuration parameters
			
			ManagedHeap heap = heapManager.createHeap(heapConfig);

			if(logger.isLoggable(Level.FINE)) {
				
				logger.fine("Created media heap: " + heap);
				
			}
    		
    		return heap;
    		
    	} catch (Exception e) {
    		
    		logger.log(Level.SEVERE, e.getMessage(), e);
    		
    		throw new RuntimeException(e);
    		
    	}
    	
    }
    
    /**
     * Static so the default settings can be built without a plugin instance.
     */
    public static DefaultHeapConfig createDefaultHeapConfig() {
    	
    	DefaultHeapConfig heapConfig = new DefaultHeapConfig();
    	
    	heapConfig.setName("Media-Heap");
    	
    	heapConfig.setDefaultPageSize(DEFAULT_HEAP_PAGE_SIZE);
    	
    	heapConfig.setCopyBufferSize(DEFAULT_COPY_BUFFER_SIZE);
    	
    	heapConfig.setJavaHeapPreferred(true);
    	
    	DefaultAreaConfig javaHeapAreaConfig = new DefaultAreaConfig();
    	
    	javaHeapAreaConfig.setMaxAreaSize(DEFAULT_JAVA_HEAP_SIZE);

		// Enabled is derived from the size: 134217728 > 0 gives true.
		javaHeapAreaConfig.setAreaEnabled(javaHeapAreaConfig.getMaxAreaSize() > 0);
		
		heapConfig.setJavaHeapAreaConfig(javaHeapAreaConfig);

		DefaultAreaConfig directHeapAreaConfig = new DefaultAreaConfig();

		directHeapAreaConfig.setMaxAreaSize(DEFAULT_DIRECT_HEAP_SIZE);
		
		// 0 > 0 gives false, so the direct area is disabled.
		directHeapAreaConfig.setAreaEnabled(directHeapAreaConfig.getMaxAreaSize() > 0);
		
		heapConfig.setDirectHeapAreaConfig(directHeapAreaConfig);
		
		DefaultAreaConfig swapFileAreaConfig = new DefaultAreaConfig();

		// Unlike the other two areas, the swap area is enabled without looking at its size.
		swapFileAreaConfig.setAreaEnabled(true);
		
		swapFileAreaConfig.setMaxAreaSize(DEFAULT_SWAP_FILE_SIZE);
		
		heapConfig.setSwapFileAreaConfig(swapFileAreaConfig);
		
    	return heapConfig;
    	
    }
    	
    // manage media table entry pooling
    
    public MediaTableEntryPool getMediaTableEntryPool() {
    	
		if(mediaTableEntryPool == null) {
			
			synchronized (this) {
		
				// double-checked locking pattern
		
				if(mediaTableEntryPool == null) {
					
					setMediaTableEntryPool(createMediaTableEntryPool());
					
				}
				
			}
			
		}
		
		return mediaTableEntryPool;
		
    }
    
    protected void setMediaTableEntryPool(MediaTableEntryPool mediaTableEntryPool) {
    	
    	this.mediaTableEntryPool = mediaTableEntryPool;
    	
    }
    
    protected MediaTableEntryPool createMediaTableEntryPool() {
    	
    	int size = DEFAULT_ENTRY_POOL_SIZE;
    	
    	int limit = DEFAULT_ENTRY_POOL_LIMIT;
    	
    	// Pool created with size 100000 and limit 200000.
    	MediaTableEntryPool pool = new MediaTableEntryPool(size, limit);

    	return pool;
    	
    }
    
	// manage MediaManagerPluginListener
    
	public void addPluginListener(MediaManagerPluginListener listener) {

		// A null listener is ignored instead of being added.
		if(listener == null) {
			
			return;
			
		}
		
		pluginListeners.add(listener);
		
	}
	
	public void removePluginListener(MediaManagerPluginListener listener) {
	
		if(listener == null) {
			
			return;
			
		}
		
		pluginListeners.remove(listener);
		
	}
	
    // manage media player registration
    
    public boolean registerMediaPlayer(MediaPlayer player, Object owner) {
    	
    	// Both a player and an owner are required; either being null returns false.
    	if(player == null || owner == null) return false;
    	
    	synchronized (mediaPlayers) {
    		
    		// A player already registered, by its equals and hashCode, returns false and notifies
    		// no one.
    		if(mediaPlayerMap.containsKey(player)) {
    			
    			return false;
    			
    		}
    		
    		mediaPlayerMap.put(player, owner);
    		
    		mediaPlayers.add(player);
    		
			// Listeners are called on the caller's thread while the players lock is still held.
			MediaManagerPluginListener[] listeners = (MediaManagerPluginListener[]) pluginListeners.array();
			
			for(MediaManagerPluginListener l : listeners) {
				
				l.mediaPlayerAdded(player);
				
			}
    		
    		return true;
    		
    	}
    	
    }
    
    public boolean unregisterMediaPlayer(MediaPlayer player, Object owner) {
    	
    	if(player == null || owner == null) return false;
    	
    	synchronized (mediaPlayers) {
    		
    		Object realOwner = mediaPlayerMap.get(player);
    		
    		// The owner is compared by identity: a player registered with owner A and unregistered
    		// with an equal but different object B returns false and stays registered.
    		if(realOwner == null || realOwner != owner) {
    			
    			return false;
    			
    		}
    		
    		mediaPlayerMap.remove(player);
    		
    		mediaPlayers.remove(player);
    		
			MediaManagerPluginListener[] listeners = (MediaManagerPluginListener[]) pluginListeners.array();
			
			for(MediaManagerPluginListener l : listeners) {
				
				l.mediaPlayerRemoved(player);
				
			}

			return true;
    		
    	}
    	
    }
    
    public MediaPlayer[] getMediaPlayers() {
    	
    	MediaPlayer[] players;
    	
    	synchronized (mediaPlayers) {
    		
    		// Returns a copy in registration order, so callers may iterate it while players
    		// change.
    		players = (MediaPlayer[]) mediaPlayers.toArray(new MediaPlayer[mediaPlayers.size()]);
    		
    	}
    	
    	return players;
    	
    }
    
    public ToolGroup getPlayWithMenuGroup() throws Exception {
    	
    	PluginDescriptor descr = getDescriptor();
    	
    	if(descr == null) return null;
    	
		// Returns null when there is no descriptor or no extension with this id; a non-ToolGroup
		// instance raises ClassCastException at the cast.
		Extension ext = descr.getExtension(PLAY_WITH_MENU_GROUP_ID);
		
		if(ext == null) {
			
			return null;
			
		}
		
		Object obj = getExtensionInstance(ext);
		
		return (ToolGroup) obj;
		
    }
    
    public MediaManagerViewProvider getMediaManagerViewProvider() throws Exception {
    	
    	PluginDescriptor descr = getDescriptor();
    	
    	if(descr == null) return null;
    	
		// Same lookup as the menu group, by the view provider id.
		Extension ext = descr.getExtension(MEDIA_MANAGER_VIEW_PROVIDER_ID);
		
		if(ext == null) {
			
			return null;
			
		}
		
		Object obj = getExtensionInstance(ext);
		
		return (MediaManagerViewProvider) obj;
		
    }
    
}
