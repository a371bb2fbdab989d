package com.dravivik.util.net;

import java.net.InetAddress;

/**
 * Define um filtro de nomes/endereços IP.
 */
public interface InetAddressFilter {

    /**
     * Verifica se um endereço de host deve ser aceito.
     * 
     * @param addr o endereço IP a ser testado.
     * 
     * @return <code>true</code> se o endereço especificado é aceito.
     */
    public boolean accept(InetAddress addr);
    
}
