/*
 * Subclasses MetaMessage so that clone copies the first length bytes of data into a new
 * MetaMidiMsg.
 */
package com.peltadex.midi.common;

import javax.sound.midi.MetaMessage;

public class MetaMidiMsg extends MetaMessage
{
	public MetaMidiMsg(byte[] data)
	{
		super(data);
	}

	/**
	 * clones the message (deep clone)
	 */
    public Object clone()
    {
    	byte[] arr = new byte[length];
    	System.arraycopy(data, 0, arr, 0, arr.length);
    	return new MetaMidiMsg(arr);
    }
}
