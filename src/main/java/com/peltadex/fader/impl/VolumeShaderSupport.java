/*
 * Supplies one lazily created shared instance through double-checked locking on the class, with
 * construction done by the overridable static createInstance. Each call to createVolumeShader
 * returns a new VolumeShaderV07.
 */
package com.peltadex.fader.impl;

import com.peltadex.fader.VolumeShader;

public class VolumeShaderSupport
{
    private static VolumeShaderSupport INSTANCE;
    protected VolumeShaderSupport() {

    }

    public static VolumeShaderSupport getInstance() {
        VolumeShaderSupport instance = INSTANCE;
        if(instance == null) {
            synchronized(VolumeShaderSupport.class) {
                instance = INSTANCE;
                if(instance == null) {
                    INSTANCE = instance = createInstance();
                }
            }
        }
        return instance;
    }

    protected static VolumeShaderSupport createInstance() {
        return new VolumeShaderSupport();
    }

    public VolumeShader createVolumeShader() {
        return new VolumeShaderV07();
    }
}
