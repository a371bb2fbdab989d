package com.peltadex.audio.jasiohost;

import com.dravivik.util.Data;
import com.dravivik.util.media.control.AbstractAudioFormatControl;
import com.synthbot.jasiohost.AsioChannel;
import com.synthbot.jasiohost.AsioDriver;
import com.synthbot.jasiohost.AsioSampleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A central factory for ASIO driver access.
 */
public class JAsioDriverManager {

    /**
     * Guards each FINE/FINER message, so the string concatenation only runs when that level is
     * enabled.
     */
    private static final Logger logger = Logger.getLogger(JAsioDriverManager.class.getName());

    /**
     * Created lazily by getInstance. Each construction registers another JVM shutdown hook.
     */
    private static volatile JAsioDriverManager INSTANCE;

    private Map<String, AsioAudioDriverInfo> driverInfoMap = new HashMap<String, AsioAudioDriverInfo>();

    private List<String> driverNames;

    private String loadedDriverName;

    private AsioDriver loadedDriver;

    /**
     * Counts openAsioDriver calls for the loaded driver not yet matched by closeAsioDriver. The
     * driver is unloaded only when this drops to zero.
     */
    private int loadedDriverUsage;

    /**
     * Runs on the shutdown hook thread. shutdown() is synchronized, so it waits for any open or
     * close call in progress.
     */
    protected class AsioShutdown implements Runnable {
        @Override
        public void run() {
            shutdown();
        }
    }

    protected JAsioDriverManager() {
        Thread hook = new Thread(new AsioShutdown(), "ASIO-ShutdownHook");
        Runtime.getRuntime().addShutdownHook(hook);
    }

    /**
     * Gets the globally unique ASIO driver manager.
     */
    public static JAsioDriverManager getInstance() {
        if (INSTANCE == null) {
            synchronized (JAsioDriverManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = createInstance();
                }
            }
        }
        return INSTANCE;
    }

    private static JAsioDriverManager createInstance() {
        return new JAsioDriverManager();
    }

    /**
     * Returns the installed ASIO driver names.
     */
    public synchronized String[] getAsioDriverNames() {
        // Names are read from the library once and cached until refreshAsioDrivers clears them.
        if (driverNames == null) {
            driverNames = AsioDriver.getDriverNames();
        }
        // toArray returns a new array, so callers cannot alter the cached list.
        return driverNames.toArray(new String[driverNames.size()]);
    }

    /**
     * Gets extensive information about an ASIO driver. Information about the
     * driver will be read from a cache if available.
     */
    public synchronized AsioAudioDriverInfo getAsioDriverInfo(String driverName) {
        // A cache hit returns without opening the driver. Entries stay until refreshAsioDrivers.
        AsioAudioDriverInfo info = driverInfoMap.get(driverName);
        if (info != null) {
            // Found in cache
            return info;
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Opening ASIO driver to enumerate audio channels: driverName=" + driverName);
        }
        // Load the ASIO driver
        AsioDriver driver = openAsioDriver(driverName);
        if (driver == null) {
            return null;
        }
        try {
            int driverVersion = driver.getVersion();
            int asioVersion = driver.getAsioVersion();
            double defaultSampleRate = driver.getSampleRate();
            // Fetch supported sample rates
            double[] supportedSampleRates = enumerateSupportedSampleRates(driver);
            // Fetch information about the driver's input channels
            List<AsioAudioPortInfo> inputChannelList = new ArrayList<AsioAudioPortInfo>();
            int inputChannelCount = driver.getNumChannelsInput();
            for (int i = 0; i < inputChannelCount; i++) {
                AsioChannel channel = driver.getChannelInput(i);
                String channelName = channel.getChannelName();
                AsioSampleType sampleType = channel.getSampleType();
                inputChannelList.add(new AsioAudioPortInfo(i, channelName, sampleType));
            }
            // Fetch information about the driver's output channels
            List<AsioAudioPortInfo> outputChannelList = new ArrayList<AsioAudioPortInfo>();
            int outputChannelCount = driver.getNumChannelsOutput();
            for (int i = 0; i < outputChannelCount; i++) {
                AsioChannel channel = driver.getChannelOutput(i);
                String channelName = channel.getChannelName();
                AsioSampleType sampleType = channel.getSampleType();
                outputChannelList.add(new AsioAudioPortInfo(i, channelName, sampleType));
            }
            // Store driver info to cache map
            info = new AsioAudioDriverInfo(driverName);
            info.setDriverVersion(String.valueOf(driverVersion));
            info.setAsioVersion(String.valueOf(asioVersion));
            info.setDefaultSampleRate(defaultSampleRate);
            info.setSupportedSampleRates(supportedSampleRates);
            info.setInputChannelList(inputChannelList);
            info.setOutputChannelList(outputChannelList);
            // Stored only after every query succeeded, so an exception leaves no cache entry.
            driverInfoMap.put(driverName, info);
            // Shutdown and unload the ASIO driver
            return info;
        } finally {
            // Runs on success and on failure, keeping the usage count balanced.
            closeAsioDriver(driver);
        }
    }

    /**
     * Resets the internal cache for ASIO drivers and their supported
     * attributes.
     */
    public synchronized void refreshAsioDrivers() {
        // The cache is reset only while no driver is loaded.
        if (loadedDriverName != null) {
            throw new IllegalStateException("An ASIO driver is already loaded: " + loadedDriverName);
        }
        driverNames = null;
        driverInfoMap.clear();
    }

    protected double[] enumerateSupportedSampleRates(AsioDriver driver) {
        // TreeSet sorts ascending and drops duplicates. With a default of 48000 and common rates
        // 44100, 48000 and 96000 all accepted, the result is {44100, 48000, 96000}.
        TreeSet<Double> rates = new TreeSet<Double>();
        // Get default sample rate first
        rates.add(Data.toDouble(driver.getSampleRate()));
        // Get commonly accepted sample rates next
        float[] commonRates = AbstractAudioFormatControl.getCommonAudioFrameRates();
        for (int i = 0; i < commonRates.length; i++) {
            // The float rate is widened to double for canSampleRate.
            double rate = commonRates[i];
            if (driver.canSampleRate(rate)) {
                rates.add(Data.toDouble(rate));
            }
        }
        // Unboxes the sorted set into a primitive array.
        Double[] arr = rates.toArray(new Double[rates.size()]);
        int num = arr.length;
        double[] rc = new double[num];
        for(int i=0;i<num;i++) rc[i] = arr[i];
        return rc;
    }

    /**
     * Loads an ASIO driver. Loading more than one driver is not supported as
     * the JNI library allows only one instance (i.e. one driver) per process.
     * 
     * @return The loaded driver instance. Reference counting is applied for
     * every call to this method. {@link #closeAsioDriver(AsioDriver)} must be
     * called exactly as often as this method is.
     * @throws IllegalStateException if another ASIO driver is already loaded.
     */
    public synchronized AsioDriver openAsioDriver(String driverName) {
        // Only one driver can be loaded per process. The same name increments the count; any other
        // name is refused.
        if (loadedDriverName != null) {
            // The underlying JNI library only supports one driver instance
            if (loadedDriverName.equals(driverName)) {
                // Same driver has been loaded already
                loadedDriverUsage++;
                return loadedDriver;
            } else {
                // Only one driver may be loaded at any one time
                throw new IllegalStateException("Another ASIO driver is already loaded: " + loadedDriverName);
            }
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Loading ASIO driver: " + driverName);
        }
        AsioDriver driver = AsioDriver.getDriver(driverName);
        // If getDriver returns null, no state is recorded and null goes back to the caller.
        if (driver != null) {
            loadedDriver = driver;
            loadedDriverName = driverName;
            loadedDriverUsage = 1;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Loaded ASIO driver: " + driverName + " => " + driver);
        }
        return driver;
    }

    /**
     * Closes an ASIO driver.
     * 
     * @param driver The driver instance. Use reference counting.
     */
    public synchronized void closeAsioDriver(AsioDriver driver) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("closeAsioDriver: " + driver);
        }
        // Only the tracked instance is reference counted. Any other instance is shut down at once.
        if (loadedDriver == driver) {
            // Decrement usage counter for cached driver instance first
            if (--loadedDriverUsage > 0) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("ASIO driver is still being used: " + driver + " (usage="
                            + loadedDriverUsage + ")");
                }
                return;
            } else {
                loadedDriverName = null;
                loadedDriver = null;
                loadedDriverUsage = 0;
            }
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Closing ASIO driver: " + driver);
        }
        driver.shutdownAndUnloadDriver();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Closed ASIO driver: " + driver);
        }
    }

    /**
     * Closes all ASIO driver handles previously returned by this manager.
     */
    public synchronized void closeAllAsioDrivers() {
        // Releases all references of the tracked driver, so it is unloaded.
        if (this.loadedDriver != null) {
            loadedDriverUsage = 1;
            closeAsioDriver(this.loadedDriver);
        }
        // Also closes whatever driver the library reports as current.
        AsioDriver driver = AsioDriver.getCurrentDriver();
        if (driver != null) {
            closeAsioDriver(driver);
        }
    }

    /**
     * Shuts down this provider and its resources. Shutdown will be performed
     * automatically by a JVM shutdown hook.
     */
    final synchronized void shutdown() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(JAsioDriverManager.class.getName(), "shutdown");
        }
        closeAllAsioDrivers();
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(JAsioDriverManager.class.getName(), "shutdown");
        }
    }

}
