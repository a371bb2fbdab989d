/*
 * Describes one Resource under detection and derives its path, file name and extension on demand,
 * caching each in a field. The name comes from the path and the extension from the name, so each
 * setter overrides one stage of that chain. Signature checks draw their byte buffer and input
 * streams from here.
 */
package com.dravivik.util.format;

import com.dravivik.util.Resource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultFileFormatRequest implements FileFormatRequest {
    private Resource resource;
    private String path;
    private String name;
    private String ext;
    private byte[] buffer;
    public DefaultFileFormatRequest(Resource resource) {
        this.resource = resource;
    }
    public Resource getResource() {
        return resource;
    }
    protected void setResource(Resource resource) {
        this.resource = resource;
        // Clearing the cached strings makes them derive again from the new resource.
        path = null;
        name = null;
        ext = null;
    }
    public String getResourcePath() {
        if (path == null) {
            Resource res = resource;
            if (res != null) {
                path = res.toString();
            }
        }
        return path;
    }
    /**
     * Only the path is replaced; a name or extension already derived stays cached.
     */
    protected void setResourcePath(String path) {
        this.path = path;
    }
    public String getFileName() {
        if (name == null) {
            final String path = getResourcePath();
            // Both separators are searched, so "C:\docs/a.txt" and "/home/a.txt" both give
            // "a.txt". A path with neither separator is returned whole and is not cached.
            final int x1 = path.lastIndexOf('/');
            final int x2 = path.lastIndexOf('\\');
            if (x1 < 0 && x2 < 0)
                return path;
            final int x = Math.max(x1, x2);
            name = path.substring(x + 1);
        }
        return name;
    }
    protected void setFileName(String name) {
        this.name = name;
    }
    /**
     * The extension includes the dot. It stays null when the file name has no dot.
     */
    public String getFileExtension() {
        // Null also means "not yet computed", so a name without a dot is scanned again on every
        // call.
        if (ext == null) {
            final String fileName = getFileName();
            final int x = fileName.lastIndexOf('.');
            if (x >= 0) {
                ext = fileName.substring(x);
            }
        }
        return ext;
    }
    protected void setFileExtension(String ext) {
        this.ext = ext;
    }
    /**
     * One buffer per request, grown to the largest size asked for.
     */
    public byte[] getBuffer(int minBufferSize) {
        if (buffer == null || buffer.length < minBufferSize) {
            buffer = new byte[minBufferSize];
        }
        return buffer;
    }
    /**
     * A new buffered stream on each call, so the signatures can mark and reset it.
     */
    public InputStream getInputStream() throws IOException {
        return new BufferedInputStream(resource.createInputStream());
    }
}
