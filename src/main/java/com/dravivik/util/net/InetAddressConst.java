package com.dravivik.util.net;

import java.net.InetAddress;

/**
 * Define valores constantes para filtros de endereço IP.
 */
public interface InetAddressConst {

    /**
     * Inclui todos os endereços.
     */
    public static final AllAddresses ALL_ADDRESSES = new AllAddresses();

    /**
     * Implementação de contêiner de endereço que inclui quaisquer endereços.
     */
    public static class AllAddresses implements InetAddressContainer {
        
        /**
         * Private, so ALL_ADDRESSES is the only instance.
         */
        private AllAddresses() {
            super();
        }
        
        /**
         * Matches every address, null included.
         */
        public boolean contains(InetAddress addr) {
            return true;
        }
        
    } // AllAddresses

}
