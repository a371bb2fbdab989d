package com.peltadex.timecode.impl;

import com.peltadex.timecode.common.TimecodeShader;

public class TimecodeShaderSupport
{

    /**
     * Created lazily by getInstance.
     */
    private static TimecodeShaderSupport
        INSTANCE; // initialized on demand

    /**
     * Constructs and initializes the shader support instance.
     */
    protected TimecodeShaderSupport()
    {
    }

    /**
     * Creates and returns an instance of this shader support.
     * <p>This protected static method is called by {@link #getInstance getInstance} when the instance is
     * requested and not available.</p>
     * <p>The default implementation calls the instance constructor.</p>
     * @return An instance of this shader support.
     * @throws RuntimeException If the instance cannot be created.
     */
    protected static TimecodeShaderSupport createInstance()
    {
        return new TimecodeShaderSupport();
    }

    /**
     * The check is repeated under the class lock, so createInstance runs only once even when
     * threads race.
     */
    public static TimecodeShaderSupport getInstance()
    {
        TimecodeShaderSupport instance = INSTANCE;
        if (instance == null)
            synchronized (TimecodeShaderSupport.class)
            {
                instance = INSTANCE;
                if (instance == null)
                {
                    instance = createInstance();
                    INSTANCE = instance;
                }
            }
        return instance;
    }

    public TimecodeShader createTimecodeShader()
    {
        // Each call returns a new shader; no shader is shared.
        return new TimecodeShaderV07();
    }

}
