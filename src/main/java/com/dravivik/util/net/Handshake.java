package com.dravivik.util.net;

import java.net.Socket;

/**
 * Representa uma solicitação pendente de conexão.
 */
public interface Handshake {
    
    /**
     * Obtém o soquete associado à solicitação.
     */
    public Socket getSocket();
    
    /**
     * Obtém o tempo da solicitação.
     */
    public long getTime();
    
}
