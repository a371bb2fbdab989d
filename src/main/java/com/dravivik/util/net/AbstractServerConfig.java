package com.dravivik.util.net;

import com.dravivik.util.Platform;
import com.dravivik.util.PreferencesObject;

import java.io.Serializable;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instância base para configuração de servidor.
 */
public abstract class AbstractServerConfig
    extends PreferencesObject
    implements ServerConfig, Serializable, Cloneable
{

	/**
	 * Log local.
	 */
	private static final Logger logger = Platform.getLogger(AbstractServerConfig.class);
	
	private static final long serialVersionUID = 37698292639786L;
	
    // endereço do servidor
    private SocketAddress socketAddress;
    
	/**
     * Backlog do servidor. (default=0)
     * 
     * @see #getBacklog
     * @see #setBacklog(int)
     * @see java.net.ServerSocket#bind(SocketAddress,int)
	 */
    private int backlog;
    
	/**
	 * Filtro de endereços de soquetes.
	 */
    private InetAddressFilter inetAddressFilter;
    
	/**
     * Nível de prioridade da thread do servidor. (default=0)
     * Se o valor for menor que {@link Thread#MIN_PRIORITY} ou maior que
     * {@link Thread#MAX_PRIORITY}, então a prioridade default da thread é
     * utilizada.
     * 
     * @see Thread#getPriority
     * @see AbstractServer#serverThread
	 */
	private int serverThreadPriority = DEFAULT_THREAD_PRIORITY;
    
	/**
     * Nível de prioridade das threads de handshake. (default=0)
     * Se o valor for menor que {@link Thread#MIN_PRIORITY} ou maior que
     * {@link Thread#MAX_PRIORITY}, então a prioridade default da thread é
     * utilizada.
     * 
     * @see Thread#getPriority
	 */
	private int handshakeThreadPriority = DEFAULT_THREAD_PRIORITY;
    
    /**
     * O tempo de timeout para handshakes ou <code>0</code> (infinito).
     * (default=60000 milis)
     * 
     * @see #getHandshakeTimeout
     * @see #setHandshakeTimeout(int)
     * @see java.net.Socket#setSoTimeout(int)
     * 
     */
    private int handshakeTimeout = DEFAULT_HANDSHAKE_TIMEOUT;
    
    /**
     * Tempo mínimo entre mensagens de aviso sobre handshakes pendentes/próximos
     * de exceder o limite.
     * (default=60000 milis)
     * 
     * @see #getHandshakeWarningInterval
     * @see #setHandshakeWarningInterval(int)
     */
    private int handshakeWarningInterval = DEFAULT_WARNING_INTERVAL;
    
	/**
     * Número máximo total de handshakes concorrentes.
     * (default=50)
     * 
     * @see #getMaxConcurrentHandshakes
     * @see #setMaxConcurrentHandshakes(int)
	 */
    private int maxConcurrentHandshakes = DEFAULT_MAX_HANDSHAKES;
    
	/**
     * Número máximo de handshakes concorrentes por endereço IP.
     * (default=10)
     * 
     * @see #getMaxConcurrentHandshakesPerAddress
     * @see #setMaxConcurrentHandshakesPerAddress(int)
	 */
    private int maxConcurrentHandshakesPerAddress = DEFAULT_MAX_HANDSHAKES_PER_ADDR;

    // construtor
    
    public AbstractServerConfig() {
    	super(false);
    }

    /**
     * Configura os valores default.
     */
    protected void setDefaults() {
    	super.setDefaults();
    	try {
    		// Builds a fresh instance of the concrete class to take its field defaults. Every
    		// subclass therefore needs an accessible no-argument constructor. A failure is only
    		// logged.
    		AbstractServerConfig c = getClass().newInstance();
    		setFieldValues(c);
    	} catch (Throwable e) {
    		logger.log(Level.SEVERE, e.getMessage(), e);
    	}
    }

    protected AbstractServerConfig cloneAbstractServerConfig() throws CloneNotSupportedException {
    	return (AbstractServerConfig)super.clone();
    }
    
    
    // métodos de AbstractServerConfig

    public SocketAddress getSocketAddress() {
    	return socketAddress;
    }
        
    public void setSocketAddress(SocketAddress socketAddress) {
		// A null address makes the server bind an ephemeral port on every local address.
		this.socketAddress = socketAddress;
	}

    public int getBacklog() {
		// Default 0, which ServerSocket.bind replaces with its own default backlog.
		return backlog;
	}

    public void setBacklog(int backlog) {
		this.backlog = backlog;
	}

    public InetAddressFilter getInetAddressFilter() {
		return inetAddressFilter;
	}

    public void setInetAddressFilter(InetAddressFilter inetAddressFilter) {
		this.inetAddressFilter = inetAddressFilter;
	}

    public int getHandshakeTimeout() {
		// Default 60000 ms. Passed to Socket.setSoTimeout, where 0 means waiting without limit.
		return handshakeTimeout;
	}

    public void setHandshakeTimeout(int handshakeTimeout) {
		this.handshakeTimeout = handshakeTimeout;
	}

    public int getHandshakeWarningInterval() {
		// Default 60000 ms as the minimum gap between rejection warnings logged by AbstractServer.
		return handshakeWarningInterval;
	}

    public void setHandshakeWarningInterval(int handshakeWarningInterval) {
		this.handshakeWarningInterval = handshakeWarningInterval;
	}

    public int getMaxConcurrentHandshakes() {
		// Default 50 pending handshakes in total. The server rejects new connections at this
		// count, and rejects all connections at 0 or less.
		return maxConcurrentHandshakes;
	}

    public void setMaxConcurrentHandshakes(int maxConcurrentHandshakes) {
		this.maxConcurrentHandshakes = maxConcurrentHandshakes;
	}

    public int getMaxConcurrentHandshakesPerAddress() {
		// Default 10 per host address string, checked separately from the total limit.
		return maxConcurrentHandshakesPerAddress;
	}

    public void setMaxConcurrentHandshakesPerAddress(
			int maxConcurrentHandshakesPerAddress) {
		this.maxConcurrentHandshakesPerAddress = maxConcurrentHandshakesPerAddress;
	}

    public int getServerThreadPriority() {
		// The default 0 lies outside 1..10, so unless changed, the server thread keeps its
		// inherited priority.
		return serverThreadPriority;
	}

    public void setServerThreadPriority(int serverThreadPriority) {
		this.serverThreadPriority = serverThreadPriority;
	}

    public int getHandshakeThreadPriority() {
		return handshakeThreadPriority;
	}

    public void setHandshakeThreadPriority(int handshakeThreadPriority) {
		this.handshakeThreadPriority = handshakeThreadPriority;
	}

}
