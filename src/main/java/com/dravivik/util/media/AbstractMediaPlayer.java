/*
 * Empty base class that adds nothing to the MediaPlayer interface.
 */
package com.dravivik.util.media;

public abstract class AbstractMediaPlayer implements MediaPlayer {

}
