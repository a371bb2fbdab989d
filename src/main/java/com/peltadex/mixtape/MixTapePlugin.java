package com.peltadex.mixtape;

import com.dravivik.util.Plugin;

/**
 * The mix tape plugin. It keeps no state: its descriptor only contributes the Media Manager's
 * mix tape generator and producer tools.
 */
public class MixTapePlugin extends Plugin {

	public MixTapePlugin() {
	}
}
