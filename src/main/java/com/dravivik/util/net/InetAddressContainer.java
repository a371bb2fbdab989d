package com.dravivik.util.net;

import java.net.InetAddress;

/**
 * Define um contêiner para nomes/endereços IP.
 */
public interface InetAddressContainer {
    
    /**
     * Verifica se um endereço IP/nome de host está na lista.
     * 
     * @param addr o endereço IP a ser testado.
     * 
     * @return <code>true</code> se o endereço especificado pertence à lista.
     */
    public boolean contains(InetAddress addr);
    
}
