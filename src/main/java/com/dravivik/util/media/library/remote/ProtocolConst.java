/*
 * Constants shared by both ends of the remote media library protocol: the version number, the
 * default port, the request codes that form the first byte of each request, and the stream kind
 * and audio format selectors that open an RQ_OPEN_STREAM payload. It also holds the one-byte
 * return codes read back after each request.
 */
package com.dravivik.util.media.library.remote;

public interface ProtocolConst {
    
    public static final int VERSION_0 = 0;
    
    
    /**
     * Current protocol version, equal to VERSION_0.
     */
    public static final int VERSION = VERSION_0;
    
    
    public static final int DEFAULT_PORT = 8748;
    
    
    public static final byte RQ_CONNECT = (byte)0x64;
    
    public static final byte RQ_DISCONNECT = (byte)0x63;
    
    public static final byte RQ_FLUSH_CACHE = (byte)0x96;
    
    public static final byte RQ_GET_CRATE_INFO = (byte)0xb5;
    
    public static final byte RQ_GET_SUB_CRATES = (byte)0xb6;
    
    public static final byte RQ_GET_SUB_CRATES_RECURSIVE = (byte)0xb7;
    
    public static final byte RQ_GET_CRATE_ENTRIES = (byte)0xc0;
    
    public static final byte RQ_HAS_ENTRY = (byte)0xa0;
    
    public static final byte RQ_GET_ENTRY = (byte)0xa1;
    
    public static final byte RQ_GET_ENTRIES = (byte)0xa2;
    
    public static final byte RQ_PUT_ENTRY = (byte)0xaa;
    
    public static final byte RQ_SET_RATING = (byte)0xac;
    
    public static final byte RQ_SET_COMMENT = (byte)0xad;
    
    /**
     * Followed by an int length and a payload whose first byte is RAW_STREAM, AUDIO_STREAM or
     * SEEKABLE_STREAM.
     */
    public static final byte RQ_OPEN_STREAM = (byte)0xc8;
    
    public static final byte RQ_READ_STREAM = (byte)0xc9;
    
    public static final byte RQ_SEEK_STREAM = (byte)0xca;
    
    public static final byte RQ_CLOSE_STREAM = (byte)0xcb;
    
    
    public static final byte RAW_STREAM = (byte)0x01;
    
    public static final byte AUDIO_STREAM = (byte)0x02;
    
    public static final byte SEEKABLE_STREAM = (byte)0x03;
    
    
    /**
     * Second payload byte of an AUDIO_STREAM request.
     */
    public static final byte RAW_AUDIO_FORMAT = (byte)0x01;
    
    public static final byte CUSTOM_AUDIO_FORMAT = (byte)0x02;
    
    
    /**
     * MediaConnection treats every code other than RC_SUCCESS as failure, and checks RC_NOT_FOUND
     * separately in some requests.
     */
    public static final byte RC_SUCCESS = (byte)0x00;
    
    public static final byte RC_FAILED = (byte)0x01;
    
    public static final byte RC_NOT_FOUND = (byte)0x02;
    
}
