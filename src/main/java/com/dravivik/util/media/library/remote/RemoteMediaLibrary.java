/*
 * Media library that passes entry lookups, entry storage, rating and comment updates, and stream
 * creation to a MediaClient given at construction and never null afterwards. Resources must be
 * MediaResource instances: lookups return false or null for other types, while writes and stream
 * creation throw IOException through getMediaResource. Each audio-stream and seekable-stream
 * method first checks client.isRemoteDecoding(). When it is false, the method falls back to the
 * base class; when it is true, the client builds the stream. Seeking with remote decoding works
 * only on a RemoteInputStream, or on a SeekableAudioInputStream whose seekable stream is one.
 */
package com.dravivik.util.media.library.remote;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaResource;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.SeekableStream;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.BaseMediaLibrary;
import com.dravivik.util.media.library.SeekableAudioInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public class RemoteMediaLibrary extends BaseMediaLibrary {

    private static final Logger logger = Logger.getLogger(RemoteMediaLibrary.class.getName());
    
    /**
     * Assigned only through setClient, which rejects null, so the other methods dereference it
     * without checks.
     */
    private MediaClient client;
    
    public RemoteMediaLibrary(String id, BaseMediaContext context, MediaClient client) {
        super(id, context);
        setClient(client);
    }
    
    public MediaClient getClient() {
        return client;
    }
    
    /**
     * Throwing here makes the constructor fail at once rather than leaving later delegating calls
     * to fail.
     */
    protected void setClient(MediaClient client) {
        if (client == null) throw new NullPointerException("client");
        this.client = client;
    }
    
    /**
     * Formats as endpoint/libraryName[id], the endpoint printed through string concatenation.
     */
    public String toString() {
        return client.getEndpoint()+"/"+client.getLibraryName()+"["+getId()+"]";
    }
    
    public void flush() throws IOException {
    }
    
    /**
     * Unlike putMediaEntry, an unsupported or null resource yields false instead of an
     * IOException.
     */
    public boolean containsMediaEntry(Resource resource) throws IOException {
        if (resource != null && resource instanceof MediaResource) {
            return client.containsMediaEntry((MediaResource)resource);
        } else {
            return false;
        }
    }
    
    public MediaEntry getMediaEntry(Resource resource) throws IOException {
        if (resource != null && resource instanceof MediaResource) {
            // Zero flags is the default request used when the caller gives no flags.
            int flags = 0;
            return client.getMediaEntry((MediaResource)resource, flags);
        } else {
            return null;
        }
    }
    
    public MediaEntry getMediaEntry(Resource resource, int flags) throws IOException {
        if (resource != null && resource instanceof MediaResource) {
            return client.getMediaEntry((MediaResource)resource, flags);
        } else {
            return null;
        }
    }
    
    /**
     * Passed straight through; the meaning of off, len and flags, and how dstMediaEntries is
     * filled, belong to the client.
     */
    public void getMediaEntries(List crateEntryList, int off, int len, int flags, Collection dstMediaEntries) throws IOException {
        client.getMediaEntries(crateEntryList, off, len, flags, dstMediaEntries);
    }
    
    /**
     * A non-MediaResource resource throws IOException here before the client is called.
     */
    public void putMediaEntry(Resource resource, MediaEntry entry) throws IOException {
        client.putMediaEntry(getMediaResource(resource), entry);
    }
    
    /**
     * The local entry is changed before the remote call, so if resolving the resource or the
     * client call throws, the entry already holds the new rating. setUserComment below follows the
     * same order.
     */
    public void setUserRating(MutableMediaEntry entry, double rating) throws IOException {
        entry.setUserRating(rating);
        MediaResource mediaResource = getMediaResource(entry.getResource());
        if (mediaResource != null) {
            client.setUserRating(mediaResource, rating);
        }
    }
    
    public void setUserComment(MutableMediaEntry entry, String comment) throws IOException {
        entry.setUserComment(comment);
        MediaResource mediaResource = getMediaResource(entry.getResource());
        if (mediaResource != null) {
            client.setUserComment(mediaResource, comment);
        }
    }
    
    /**
     * Delegates as a non-seekable stream.
     */
    public InputStream createInputStream(Resource resource) throws IOException {
        return createInputStream(resource, false);
    }
    
    public InputStream createInputStream(Resource resource, boolean seekable) throws IOException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createInputStream: resource="+resource+", seekable="+seekable);
        }
        MediaResource res = getMediaResource(resource);
        return client.createInputStream(res, seekable);
    }
    
    public AudioInputStream createAudioInputStream(Resource resource) throws IOException, UnsupportedAudioFileException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: resource="+resource);
        }
        // Without remote decoding, the base class builds the audio stream instead of the client.
        if (!client.isRemoteDecoding()) {
            return super.createAudioInputStream(resource);
        }
        MediaResource res = getMediaResource(resource);
        return client.createAudioInputStream(res, false);
    }
    
    public AudioInputStream createAudioInputStream(Resource resource, boolean seekable) throws IOException, UnsupportedAudioFileException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: seekable="+seekable+", resource="+resource);
        }
        if (!client.isRemoteDecoding()) {
            return super.createAudioInputStream(resource, seekable);
        }
        MediaResource res = getMediaResource(resource);
        return client.createAudioInputStream(res, seekable);
    }
    
    public AudioInputStream createAudioInputStream(Resource resource, AudioFormat targetFormat) throws IOException, UnsupportedAudioFileException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: targetFormat="+targetFormat+", resource="+resource);
        }
        if (!client.isRemoteDecoding()) {
            return super.createAudioInputStream(resource, targetFormat);
        }
        MediaResource res = getMediaResource(resource);
        return client.createAudioInputStream(res, targetFormat, false);
    }
    
    public AudioInputStream createAudioInputStream(Resource resource, AudioFormat targetFormat, boolean seekable) throws IOException, UnsupportedAudioFileException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: seekable="+seekable+", targetFormat="+targetFormat+", resource="+resource);
        }
        if (!client.isRemoteDecoding()) {
            return super.createAudioInputStream(resource, targetFormat, seekable);
        }
        MediaResource res = getMediaResource(resource);
        return client.createAudioInputStream(res, targetFormat, seekable);
    }
    
    /**
     * With remote decoding, only streams that getRemoteInputStream can unwrap are accepted; any
     * other stream raises IllegalArgumentException rather than IOException.
     */
    public InputStream createSeekableInputStream(InputStream stream, long pos) throws IOException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createSeekableInputStream: stream="+stream+", pos="+pos);
        }
        if (!client.isRemoteDecoding()) {
            return super.createSeekableInputStream(stream, pos);
        }
        RemoteInputStream remote = getRemoteInputStream(stream);
        if (remote == null) {
            throw new IllegalArgumentException("Stream is not seekable: "+stream);
        }
        // The client opens a new seekable stream starting at pos; the caller receives only its
        // InputStream view.
        SeekableStream ss = client.createSeekableInputStream(remote, pos);
        return ss.getInputStream();
    }
    
    public AudioInputStream createSeekableAudioInputStream(AudioInputStream stream, long pos) throws IOException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createSeekableAudioInputStream: stream="+stream+", pos="+pos);
        }
        if (!client.isRemoteDecoding()) {
            return super.createSeekableAudioInputStream(stream, pos);
        }
        RemoteInputStream remote = getRemoteInputStream(stream);
        if (remote == null) {
            throw new IllegalArgumentException("Stream is not seekable: "+stream);
        }
        SeekableStream ss = client.createSeekableInputStream(remote, pos);
        InputStream is = ss.getInputStream();
        // Frame length and format are copied from the original stream so the repositioned stream
        // reports the same audio shape.
        long frameLength = stream.getFrameLength();
        AudioFormat format = stream.getFormat();
        // done stays false if the SeekableAudioInputStream constructor throws, and the finally
        // block then closes the client stream. On success the returned stream owns it.
        boolean done = false;
        try {
            SeekableAudioInputStream sais = new SeekableAudioInputStream(ss, is, format, frameLength);
            done = true;
            return sais;
        } finally {
            if (!done && is != null) {
                is.close();
            }
        }
    }
    
    /**
     * Never returns null: a null or foreign resource throws IOException, whose message shows the
     * resource.
     */
    protected MediaResource getMediaResource(Resource resource) throws IOException {
        if (resource != null && resource instanceof MediaResource) {
            return (MediaResource) resource;
        } else {
            throw new IOException("Invalid remote media resource: "+resource);
        }
    }
    
    /**
     * Accepts a RemoteInputStream directly, or unwraps a SeekableAudioInputStream whose seekable
     * stream is a RemoteInputStream. Anything else, including null, gives null, which the callers
     * above turn into IllegalArgumentException.
     */
    protected RemoteInputStream getRemoteInputStream(InputStream stream) {
        if (stream != null) {
            if (stream instanceof RemoteInputStream) {
                return (RemoteInputStream) stream;
            } else if (stream instanceof SeekableAudioInputStream) {
                SeekableAudioInputStream sais = (SeekableAudioInputStream) stream;
                SeekableStream ss = sais.getSeekableStream();
                if (ss != null && ss instanceof RemoteInputStream) {
                    return (RemoteInputStream) ss;
                }
            }
        }
        return null;
    }
    
}
