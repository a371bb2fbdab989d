package com.peltadex.timecode;

/**
 * Base of the timecode formats: keeps the name, title, tooltip and priority that
 * TimecodeManager and the format lists read. Subclasses set them in their constructors.
 *
 */
public abstract class AbstractTimecodeFormat implements TimecodeFormat
{
    private String name;
    private String title;
    private String tooltip;
    private double priority;

    public String getName()
    {
        return name;
    }

    protected void setName(String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    protected void setTitle(String title)
    {
        this.title = title;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    protected void setTooltip(String tooltip)
    {
        this.tooltip = tooltip;
    }

    public double getPriority()
    {
        return priority;
    }

    protected void setPriority(double priority)
    {
        this.priority = priority;
    }

    /** The title, as the format lists and the generator's "Load..." dialog show it. */
    public String toString()
    {
        return title;
    }
}
