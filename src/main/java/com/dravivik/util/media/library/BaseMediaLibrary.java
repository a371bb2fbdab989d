/*
 * Opens resources as plain, seekable or decoded audio streams. Decoding and format conversion use
 * the SoundSystem and buffering settings held by the owning BaseMediaContext. A MediaResource that
 * belongs to another library is passed to that library unchanged. Decoding first tries a stream;
 * if the SoundSystem rejects it, decoding falls back to the resource's file, then to its URL.
 * Seekable variants wrap data in a SeekableFileInputModel for files, or in a SeekableInputModel
 * that buffers the stream in heap blocks. The createSeekable...(stream, pos) methods recover the
 * model behind a stream already handed out and open another stream on it at a new position.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.Resource;
import com.dravivik.util.URIResource;
import com.dravivik.util.URLResource;
import com.dravivik.util.heap.Heap;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaResource;
import com.dravivik.util.media.SeekableModel;
import com.dravivik.util.media.SeekableStream;
import com.dravivik.util.sound.SoundSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public abstract class BaseMediaLibrary implements MediaLibrary {

    private static final Logger logger = Logger.getLogger(BaseMediaLibrary.class.getName());

    private final String id;

    private final BaseMediaContext context;

    public BaseMediaLibrary(String id, BaseMediaContext context) {
        this.id = id;
        this.context = context;
    }

    public String toString() {
        return super.toString() + "[" + id + "]";
    }

    public final String getId() {
        return id;
    }

    public final MediaContext getContext() {
        return context;
    }

    /**
     * A file resource is read through RandomAccessFileInputStream when getFile succeeds. An
     * IOException there, or a null file, falls back to the resource's own stream.
     */
    public InputStream createInputStream(Resource resource) throws IOException {
        if (resource.isFile()) {
            try {
                File file = resource.getFile();
                if (file != null) {
                    return new RandomAccessFileInputStream(file);
                }
            } catch (IOException e) {
            }
        }
        return resource.createInputStream();
    }

    public AudioInputStream createAudioInputStream(Resource resource) throws IOException, UnsupportedAudioFileException {
        if (resource == null) {
            throw new NullPointerException("resource");
        }
        // Resources owned by another library are decoded by that library, so its own stream and
        // file rules apply.
        if (resource instanceof MediaResource) {
            MediaResource remoteResource = (MediaResource) resource;
            MediaLibrary remoteLibrary = remoteResource.getLibrary();
            if (remoteLibrary != this) {
                return remoteLibrary.createAudioInputStream(remoteResource);
            }
        }
        SoundSystem soundSystem = context.getSoundSystem();
        if (soundSystem == null) {
            throw new UnsupportedAudioFileException("Missing SoundSystem!");
        }
        // tryStreamFirst is true and tryStreamLast is false, so the stream attempt always runs
        // first and the file and URL fallbacks come after it.
        boolean tryStreamFirst = true;
        boolean tryStreamLast = false;
        UnsupportedAudioFileException uafe = null;
        if (tryStreamFirst) {
            boolean done = false;
            InputStream in = createInputStream(resource);
            // The done flag closes the stream only when no AudioInputStream was returned, because
            // a returned AudioInputStream keeps reading from it. An IOException from the attempt
            // propagates after the close.
            try {
                AudioInputStream ais = createAudioInputStream(soundSystem, resource, in);
                done = true;
                return ais;
            } catch (UnsupportedAudioFileException e) {
                // The rejection is kept and rethrown at the end if neither the file nor a URL
                // gives an answer.
                uafe = e;
            } finally {
                if (!done) {
                    in.close();
                }
            }
        }
        // A decoder may handle a File or URL that it cannot recognise from a bare stream, so these
        // are tried next.
        if (resource.isFile()) {
            File file = resource.getFile();
            if (file != null) {
                return createAudioInputStream(soundSystem, resource, file);
            }
        }
        if (resource instanceof URLResource) {
            URLResource ur = (URLResource) resource;
            URL url = ur.getURL();
            if (url != null) {
                return createAudioInputStream(soundSystem, resource, url);
            }
        }
        if (resource instanceof URIResource) {
            URIResource ur = (URIResource) resource;
            URL url = ur.getURL();
            if (url != null) {
                return createAudioInputStream(soundSystem, resource, url);
            }
        }
        if (tryStreamLast) {
            boolean done = false;
            InputStream in = createInputStream(resource);
            try {
                AudioInputStream ais = createAudioInputStream(soundSystem, resource, in);
                done = true;
                return ais;
            } finally {
                if (!done) {
                    in.close();
                }
            }
        }
        // The first rejection is preferred, so callers see why the SoundSystem refused the data
        // instead of a generic message.
        if (uafe == null) {
            uafe = new UnsupportedAudioFileException("Audio resource not supported: " + resource);
        }
        throw uafe;
    }

    public AudioInputStream createAudioInputStream(Resource resource, AudioFormat targetFormat) throws IOException, UnsupportedAudioFileException {
        if (resource == null) {
            throw new NullPointerException("resource");
        }
        if (resource instanceof MediaResource) {
            MediaResource remoteResource = (MediaResource) resource;
            MediaLibrary remoteLibrary = remoteResource.getLibrary();
            if (remoteLibrary != this) {
                return remoteLibrary.createAudioInputStream(remoteResource, targetFormat);
            }
        }
        SoundSystem soundSystem = context.getSoundSystem();
        if (soundSystem == null) {
            throw new UnsupportedAudioFileException("Missing SoundSystem!");
        }
        boolean done = false;
        // The source is decoded in its native format first, then converted. If conversion returns
        // null or throws, the source is closed, and in the null case null is returned.
        AudioInputStream sourceStream = createAudioInputStream(resource);
        try {
            AudioInputStream targetStream = soundSystem.getAudioInputStream(targetFormat, sourceStream);
            if (targetStream != null) {
                done = true;
            }
            return targetStream;
        } finally {
            if (!done && sourceStream != null) {
                sourceStream.close();
            }
        }
    }

    public InputStream createInputStream(Resource resource, boolean seekable) throws IOException {
        if (!seekable) {
            return createInputStream(resource);
        }
        // A file gives a model that reads the file directly at any position, without copying its
        // content into the heap.
        if (resource != null && resource.isFile()) {
            File file = resource.getFile();
            if (file != null) {
                SeekableFileInputModel model = new SeekableFileInputModel(file);
                return model.createInputStream(0);
            }
        }
        Heap heap = context.getMediaHeap();
        int blockSize = context.getBlockSize();
        InputStream is = createInputStream(resource);
        {
            boolean done = false;
            SeekableInputModel model = null;
            try {
                boolean autoClose = true;
                // Any other resource is buffered into the context's heap in blocks of the
                // context's block size. If creating the model or its first stream fails, both the
                // model and the raw stream are closed.
                model = new SeekableInputModel(is, heap, blockSize, autoClose);
                SeekableInputStream sis = model.createInputStream(0);
                done = true;
                return sis;
            } finally {
                if (!done) {
                    if (model != null) {
                        model.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }
    }

    public AudioInputStream createAudioInputStream(Resource resource, boolean seekable) throws IOException, UnsupportedAudioFileException {
        // The decoded stream is wrapped only when seekable is true; if wrapping fails, the decoded
        // stream is closed before the exception leaves.
        AudioInputStream ais = createAudioInputStream(resource);
        if (!seekable) {
            return ais;
        }
        boolean done = false;
        try {
            AudioInputStream sais = createSeekableAudioInputStream(ais);
            done = true;
            return sais;
        } finally {
            if (!done && ais != null) {
                ais.close();
            }
        }
    }

    public AudioInputStream createAudioInputStream(Resource resource, AudioFormat targetFormat, boolean seekable) throws IOException, UnsupportedAudioFileException {
        AudioInputStream ais = createAudioInputStream(resource, targetFormat);
        if (!seekable) {
            return ais;
        }
        boolean done = false;
        try {
            AudioInputStream sais = createSeekableAudioInputStream(ais);
            done = true;
            return sais;
        } finally {
            if (!done && ais != null) {
                ais.close();
            }
        }
    }

    protected AudioInputStream createSeekableAudioInputStream(AudioInputStream ais) throws IOException {
        // The frame length is read before wrapping because the SeekableAudioInputStream is built
        // from the raw bytes and needs it passed in.
        long frameLength = ais.getFrameLength();
        Heap heap = context.getMediaHeap();
        int blkSize = context.getBlockSize();
        AudioFormat format = ais.getFormat();
        {
            if (format != null) {
                int frameSize = format.getFrameSize();
                // The block size is rounded down to whole frames so blocks split on frame
                // boundaries. For example, with a block size of 4096 and 6-byte frames, 4096 / 6 =
                // 682 and 682 * 6 = 4092. With a block size of 4 and 6-byte frames the result is
                // 0, which is raised to 1. A frame size of zero or less leaves the block size
                // unchanged.
                if (frameSize > 0) {
                    blkSize = (blkSize / frameSize) * frameSize;
                    if (blkSize < 1) {
                        blkSize = 1;
                    }
                }
            }
        }
        boolean done = false;
        SeekableInputModel model = null;
        SeekableInputStream sis = null;
        try {
            boolean autoClose = true;
            model = new SeekableInputModel(ais, heap, blkSize, autoClose);
            sis = model.createInputStream(0);
            // The same SeekableInputStream is passed as both the seek target and the byte source,
            // so seeking and reading stay on one cursor.
            SeekableAudioInputStream sais = new SeekableAudioInputStream(sis, sis, format, frameLength);
            done = true;
            return sais;
        } finally {
            if (!done) {
                if (sis != null) {
                    sis.close();
                }
                if (model != null) {
                    model.close();
                }
            }
        }
    }

    protected SeekableModel getSeekableModel(InputStream stream) throws IOException {
        if (stream != null) {
            Object obj = stream;
            // A file stream gives its model directly. An audio stream is first unwrapped to its
            // seekable stream, and then checked against SeekableInputStream. Anything else gets an
            // IOException.
            if (obj instanceof SeekableFileInputStream) {
                SeekableFileInputStream fis = (SeekableFileInputStream) obj;
                return fis.getModel();
            }
            if (obj instanceof SeekableAudioInputStream) {
                SeekableAudioInputStream ais = (SeekableAudioInputStream) obj;
                obj = ais.getSeekableStream();
            }
            if (obj instanceof SeekableInputStream) {
                SeekableInputStream sis = (SeekableInputStream) obj;
                return sis.getModel();
            }
        }
        throw new IOException("Input stream is not seekable: " + stream);
    }

    /**
     * The new stream opens on the same model as the given stream, at pos, and leaves the given
     * stream where it is. A model of another kind gets an IllegalArgumentException.
     */
    public InputStream createSeekableInputStream(InputStream stream, long pos) throws IOException {
        SeekableModel model = getSeekableModel(stream);
        if (model != null) {
            if (model instanceof SeekableInputModel) {
                SeekableInputModel sim = (SeekableInputModel) model;
                return sim.createInputStream(pos);
            }
            if (model instanceof SeekableFileInputModel) {
                SeekableFileInputModel sim = (SeekableFileInputModel) model;
                return sim.createInputStream(pos);
            }
        }
        throw new IllegalArgumentException("Unsupported stream: " + stream);
    }

    public AudioInputStream createSeekableAudioInputStream(AudioInputStream stream, long pos) throws IOException {
        SeekableModel model = getSeekableModel(stream);
        if (model != null) {
            // The new audio stream takes the given stream's format and frame length, so only the
            // start position differs.
            long frameLength = stream.getFrameLength();
            AudioFormat format = stream.getFormat();
            SeekableStream ss = null;
            InputStream is = null;
            {
                if (model instanceof SeekableInputModel) {
                    SeekableInputModel sim = (SeekableInputModel) model;
                    SeekableInputStream sis = sim.createInputStream(pos);
                    ss = sis;
                    is = sis;
                } else if (model instanceof SeekableFileInputModel) {
                    SeekableFileInputModel sim = (SeekableFileInputModel) model;
                    SeekableFileInputStream sis = sim.createInputStream(pos);
                    ss = sis;
                    is = sis;
                }
            }
            if (ss != null) {
                boolean done = false;
                try {
                    SeekableAudioInputStream sais = new SeekableAudioInputStream(ss, is, format, frameLength);
                    done = true;
                    return sais;
                } finally {
                    // If building the audio wrapper fails, the newly opened byte stream is closed;
                    // the given stream and the model are left untouched.
                    if (!done && is != null) {
                        is.close();
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unsupported stream: " + stream);
    }

    /**
     * These three protected hooks are the only places that call the SoundSystem's decoders. Each
     * logs at FINE before and after the call.
     */
    protected AudioInputStream createAudioInputStream(SoundSystem soundSystem, Resource resource, InputStream stream) throws IOException, UnsupportedAudioFileException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: resource=" + resource + ", stream=" + stream);
        }
        AudioInputStream ais = soundSystem.getAudioInputStream(stream);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: resource=" + resource + ", stream=" + stream + ", ais=" + ais);
        }
        return ais;
    }

    protected AudioInputStream createAudioInputStream(SoundSystem soundSystem, Resource resource, File file) throws IOException, UnsupportedAudioFileException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: resource=" + resource + ", file=" + file);
        }
        AudioInputStream ais = soundSystem.getAudioInputStream(file);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: resource=" + resource + ", file=" + file + ", ais=" + ais);
        }
        return ais;
    }

    protected AudioInputStream createAudioInputStream(SoundSystem soundSystem, Resource resource, URL url) throws IOException, UnsupportedAudioFileException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: resource=" + resource + ", url=" + url);
        }
        AudioInputStream ais = soundSystem.getAudioInputStream(url);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("createAudioInputStream: resource=" + resource + ", url=" + url + ", ais=" + ais);
        }
        return ais;
    }
}
