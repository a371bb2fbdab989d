/*
 * Plugs module decoding into the javax.sound.sampled service API. Every File, URL and InputStream
 * entry point hands off to ModUtil, passing this reader's buffer size and its thread pool. Files
 * are first turned into URLs, so they take the URL path. The pool is created lazily on first use
 * through a volatile field with double-checked locking. It is then reused by later calls until
 * setThreadPool replaces it.
 */
package com.dravivik.util.media.mod;

import com.dravivik.util.Platform;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.Tools;
import com.dravivik.util.thread.DefaultThreadPool;
import com.dravivik.util.thread.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

public class ModAudioFileReader extends AudioFileReader
{
	//***********************************************************************************************
	// INSTANCE
	//***********************************************************************************************
	
	private static final Logger logger = Logger.getLogger(ModAudioFileReader.class.getName());
	
	public final static int DEFAULT_BUFFER_SIZE = 65536;
	public final static int DEFAULT_THREAD_PRIO = 4;
	
	/**
	 * Byte capacity of the ring buffer that each decoded stream gets between the mixer thread and
	 * the reading side.
	 */
	private int bufferSize = DEFAULT_BUFFER_SIZE;
	private volatile ThreadPool threadPool;
	
	public ModAudioFileReader() {
	}
	
	@Override
	public AudioFileFormat getAudioFileFormat(File file)
		throws IOException, UnsupportedAudioFileException
	{
		return ModUtil.getAudioFileFormat(Tools.getFileURL(file), bufferSize, getThreadPool());
	}
	
	@Override
	public AudioInputStream getAudioInputStream(File file)
		throws IOException, UnsupportedAudioFileException
	{
		return ModUtil.getAudioInputStream(Tools.getFileURL(file), bufferSize, getThreadPool());
	}
	
	@Override
	public AudioFileFormat getAudioFileFormat(URL url)
		throws IOException, UnsupportedAudioFileException
	{
		return ModUtil.getAudioFileFormat(url, bufferSize, getThreadPool());
	}
	
	@Override
	public AudioInputStream getAudioInputStream(URL url)
		throws IOException, UnsupportedAudioFileException
	{
		return ModUtil.getAudioInputStream(url, bufferSize, getThreadPool());
	}
	
	@Override
	public AudioFileFormat getAudioFileFormat(InputStream is)
		throws UnsupportedAudioFileException, IOException
	{
		return ModUtil.getAudioFileFormat(is, bufferSize, getThreadPool());
	}
	
	@Override
	public AudioInputStream getAudioInputStream(InputStream is)
		throws UnsupportedAudioFileException, IOException
	{
		return ModUtil.getAudioInputStream(is, bufferSize, getThreadPool());
	}
	
	/**
	 * Builds a pool on the platform's thread manager, with thread names prefixed
	 * "ModAudioFileReader-", priority 4 and this class's loader. Any failure is logged as severe
	 * and rethrown unchecked, so the calling get method fails instead of getting null.
	 */
	protected ThreadPool createThreadPool() {
		try {
			Platform p = Platform.getInstance();
			ThreadManager tm = p.getThreadManager();
			return new DefaultThreadPool(
					tm,
					"ModAudioFileReader-",
					DEFAULT_THREAD_PRIO,
					true,
					getClass().getClassLoader(),
					1,
					100,
					60000);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The unlocked null check avoids synchronizing once a pool exists. The second check inside the
	 * lock stops two threads that both saw null from each creating a pool.
	 */
	protected ThreadPool getThreadPool() {
		if (threadPool == null) {
			synchronized(this) {
				if (threadPool == null) {
					setThreadPool(createThreadPool());
				}
			}
		}
		return threadPool;
	}
	
	protected void setThreadPool(ThreadPool threadPool) {
		this.threadPool = threadPool;
	}
}
