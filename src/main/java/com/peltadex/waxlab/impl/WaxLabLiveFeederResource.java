/*
 * Acts as a Resource with no file, URL, URI or readable stream; its only state is a
 * WaxLabLiveFeeder reference that same-package code or subclasses set and read.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The feeder reference starts null and stays so until setScratchFeeder is called.
 */
public class WaxLabLiveFeederResource implements Resource {

    //********************************************************************************************
    //  Members
    //********************************************************************************************

    private WaxLabLiveFeeder scratchFeeder;

    //********************************************************************************************
    //  Resource Implementation
    //********************************************************************************************

    @Override
    public boolean isFile() {
        // Never file-backed, so getFile, getURL and getURI return null instead of throwing.
        return false;
    }

    @Override
    public File getFile() throws IOException {
        return null;
    }

    @Override
    public URL getURL() throws IOException, MalformedURLException {
        return null;
    }

    @Override
    public URI getURI() throws IOException, URISyntaxException {
        return null;
    }

    /**
     * Create InputStream to read resource contents; not supported.
     *
     * @return input stream
     */
    public InputStream createInputStream() throws IOException {
        // No byte contents exist to stream; the only content is the feeder reference.
        throw new UnsupportedOperationException();
    }

    //********************************************************************************************
    //  Getters
    //********************************************************************************************

    /**
     * @return the scratchFeeder
     */
    protected WaxLabLiveFeeder getScratchFeeder() {
        return scratchFeeder;
    }

    //********************************************************************************************
    //  Setters
    //********************************************************************************************

    /**
     * @param scratchFeeder the scratchFeeder to set
     */
    protected void setScratchFeeder(WaxLabLiveFeeder scratchFeeder) {
        // Stored as given; passing null clears the reference.
        this.scratchFeeder = scratchFeeder;
    }

}
