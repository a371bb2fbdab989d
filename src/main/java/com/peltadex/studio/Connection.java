package com.peltadex.studio;

/**
 * Device connection.
 *
 *
 */
public class Connection
{
    /*========================================
     * Members
     *========================================*/

    private final Port source;
    private final Port target;

    /*========================================
     * Constructors
     *========================================*/

    /**
     * Creates new connection.
     * @param source the source port.
     * @param target the target port.
     */
    public Connection(Port source, Port target)
    {
        // Neither end is checked for null. Both are final, so a connection never changes its ends;
        // re-linking builds a new one.
        this.source = source;
        this.target = target;
    }

    /*========================================
     * Queries
     *========================================*/

    /**
     * Gets the source port.
     * @return source port.
     */
    public final Port getSource()
    {
        return this.source;
    }

    /**
     * Gets target port.
     * @return target port.
     */
    public final Port getTarget()
    {
        return this.target;
    }

    /**
     * Gets the partner port.
     * @param port the port.
     * @return the partner port, or null if not partner of <code>port</code>.
     */
    public final Port getPartner(Port port)
    {
        // Ends are compared by identity. When source and target are the same port, this first
        // branch wins and returns it. A null port matches a null end.
        if (port == this.source)
        {
            return this.target;
        }
        else if (port == this.target)
        {
            return this.source;
        }
        else
        {
            return null;
        }
    }

    /*========================================
     * Methods
     *========================================*/

    public String toString()
    {
        return super.toString() + "[" + this.source + ", " + this.target + "]";
    }
}
