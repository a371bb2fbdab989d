/*
 * Holds the description of one ASIO driver. The name is fixed at construction. The version
 * strings, sample rates and input and output channel lists are filled in through the protected
 * setters and read back through the public getters.
 */
package com.peltadex.audio.jasiohost;

import java.util.ArrayList;
import java.util.List;

//TODO: need SPI for creating/installing drivers and mapping to OS specific devices
public class AsioAudioDriverInfo
{
    private final String driverName;
    private String driverVersion;
    private String asioVersion;
    /**
     * Stays 0.0 until setDefaultSampleRate runs. The version strings and supported rates stay null
     * until they are set.
     */
    private double defaultSampleRate;
    private double[] supportedSampleRates;
    private List<AsioAudioPortInfo> inputChannelList, outputChannelList;

    public AsioAudioDriverInfo(String driverName)
    {
        this.driverName = driverName;
        inputChannelList = new ArrayList<AsioAudioPortInfo>();
        outputChannelList = new ArrayList<AsioAudioPortInfo>();
    }

    @Override
    public String toString()
    {
        // String.valueOf turns a null driver name into the text "null" instead of throwing.
        return String.valueOf(driverName);
    }

    // <editor-fold defaultstate="collapsed" desc="getter/setter methods">
    
    public final String getDriverName()
    {
        return driverName;
    }

    public String getDriverVersion()
    {
        return driverVersion;
    }

    protected void setDriverVersion(String driverVersion)
    {
        this.driverVersion = driverVersion;
    }

    public String getAsioVersion()
    {
        return asioVersion;
    }

    protected void setAsioVersion(String asioVersion)
    {
        this.asioVersion = asioVersion;
    }

    public AsioAudioPortInfo[] getInputChannels()
    {
        // Copies the current list into a new array on each call, so changing the returned array
        // leaves the list alone. An empty list gives an empty array.
        return inputChannelList.toArray(new AsioAudioPortInfo[inputChannelList.size()]);
    }

    public AsioAudioPortInfo[] getOutputChannels()
    {
        return outputChannelList.toArray(new AsioAudioPortInfo[outputChannelList.size()]);
    }

    protected void setInputChannelList(List<AsioAudioPortInfo> inputChannelList)
    {
        // Stores the caller's list itself, so later changes to that list show up in
        // getInputChannels.
        this.inputChannelList = inputChannelList;
    }

    protected void setOutputChannelList(List<AsioAudioPortInfo> outputChannelList)
    {
        this.outputChannelList = outputChannelList;
    }

    public double getDefaultSampleRate()
    {
        return defaultSampleRate;
    }

    protected void setDefaultSampleRate(double defaultSampleRate)
    {
        this.defaultSampleRate = defaultSampleRate;
    }

    public double[] getSupportedSampleRates()
    {
        // Returns the stored array itself, so writes into it change this info.
        return supportedSampleRates;
    }

    protected void setSupportedSampleRates(double[] supportedSampleRates)
    {
        this.supportedSampleRates = supportedSampleRates;
    }
    
    // </editor-fold>
}
