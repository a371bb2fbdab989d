/*
 * Holds a set of IP addresses as the strings returned by getHostAddress, and answers membership
 * checks for InetAddressContainer. Writers are synchronized: each builds a new HashSet, copies the
 * current set into it, changes the copy, then swaps it into the volatile field. Readers therefore
 * see a complete set without locking. Each enumeration walks the set that was current when it was
 * created, so later adds, removes or clears do not change it.
 */
package com.dravivik.util.net;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Lista de endereços IP. As alterações substituem o conjunto inteiro, de modo
 * que leituras e enumerações não precisam de sincronização.
 */
public class InetAddressList implements InetAddressContainer, Serializable {
    
    private static final long serialVersionUID = 76456577665166569L;
    
    /**
     * Volatile so that a set swapped in by a writer is seen by reading threads; the set is changed
     * in place only inside the constructor.
     */
    private volatile Set addresses;
    
    //

    public InetAddressList() {
        super();
        this.addresses = createEmptySet();
    }
    
    public InetAddressList(InetAddress[] addrs) {
        this();
        if (addrs != null) {
            int n = addrs.length;
            for (int i = 0; i < n; i++) {
                InetAddress addr = addrs[i];
                // Null entries, and addresses whose host string is null, are skipped. Duplicates
                // collapse because the field is a Set, so two equal addresses in the array give
                // one entry.
                if (addr == null)
                    continue;
                String hostAddress = addr.getHostAddress();
                if (hostAddress == null)
                    continue;
                this.addresses.add(hostAddress);
            } // for
        } // if
    } // construtor
    
    //
    
    private Set createEmptySet() {
        return new HashSet();
    }
    
    //
    
    public boolean contains(InetAddress addr) {
        // A null address is reported as absent instead of failing.
        if (addr == null)
            return false;
        String hostAddress = addr.getHostAddress();
        return contains(hostAddress);
    }
    
    public boolean contains(String hostAddress) {
        // Matching compares the textual host address strings, not host names.
        return addresses.contains(hostAddress);
    }

    public int size() {
        return addresses.size();
    }
    
    public boolean isEmpty() {
        return addresses.isEmpty();
    }
    
    public Enumeration elements() {
        return new ElementEnum();
    }

    public boolean add(InetAddress addr) {
        String hostAddress = addr.getHostAddress();
        return add(hostAddress);
    }

    public synchronized boolean add(String hostAddress) {
        // A duplicate returns false before any copy is made, so repeated adds allocate nothing.
        if (this.addresses.contains(hostAddress))
            return false;
        Set newSet = createEmptySet();
        newSet.addAll(this.addresses);
        newSet.add(hostAddress);
        // The copy is fully built before the swap, so readers and enumerations holding the old set
        // keep a consistent view.
        this.addresses = newSet;
        return true;
    }

    public boolean remove(InetAddress addr) {
        String hostAddress = addr.getHostAddress();
        return remove(hostAddress);
    }

    public synchronized boolean remove(String hostAddress) {
        if (!this.addresses.contains(hostAddress))
            return false;
        Set newSet = createEmptySet();
        newSet.addAll(this.addresses);
        newSet.remove(hostAddress);
        this.addresses = newSet;
        return true;
    }

    public synchronized void clear() {
        // Clear swaps in a fresh set instead of emptying the current one, so open enumerations
        // keep their snapshot.
        this.addresses = createEmptySet();
    }
    
    public String toString() {
        Set set = this.addresses;
        int num = set == null ? 0 : set.size();
        StringBuilder sb = new StringBuilder()
            .append(super.toString())
            .append('[')
            .append("count=")
            .append(num)
            .append(']');
        return sb.toString();
    }
    
    //
    
    protected class ElementEnum implements Enumeration {
        
        private Iterator iter;
        
        public ElementEnum() {
            super();
            // The iterator is bound to the set that is current at this moment. That set is never
            // changed after a writer replaces it, so the enumeration stays valid.
            this.iter = addresses.iterator();
        }
        
        public boolean hasMoreElements() {
            return iter.hasNext();
        }

        public Object nextElement() {
            return iter.next();
        }
        
    }
    
}
