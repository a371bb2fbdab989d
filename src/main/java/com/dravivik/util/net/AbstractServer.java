package com.dravivik.util.net;

import com.dravivik.util.ListenerList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Servidor base que aceita conexões e delega cada uma a uma thread de
 * handshake.
 */
public abstract class AbstractServer implements Server {
    
    /**
     * Identificador global do handshake.
     */
    private static long nextHandshakeId = 1;
    
    private Logger logger;
    
    private String name;
    
    // configuração do servidor
    private ServerConfig serverConfig;
    
    // endereço do servidor
    private SocketAddress endpoint;
    
    /**
     * Lifecycle codes set by this class: 0 stopped, 2 from socket creation until the thread
     * starts, 1 while the accept loop runs, 3 while shutting down. Volatile because the server
     * thread writes it and other threads read it.
     */
    private volatile int status;
    
    // sinal de shutdown do servidor
    private volatile boolean shutdown;

    // backlog do servidor
    private int backlog;
    
    // soquete do servidor
    private ServerSocket serverSocket;
    
    // thread do servidor
    private Thread serverThread;
    
    // prioridade da thread do servidor
    private int serverThreadPriority;
    
    // prioridade das threads de handshake
    private int handshakeThreadPriority;
    
    // mapa com informações sobre os handshakes pendentes
    private Map handshakes;
    
    // número de handshakes pendentes
    private int handshakeCount;
    
    // timeout do soquete de handshakes
    private int handshakeTimeout;
    
    // máximo de handshakes totais
    private int maxConcurrentHandshakes;
    
    // máximo de handshakes por host
    private int maxConcurrentHandshakesPerAddress;
    
    // intervalo entre mensagens de aviso sobre handshakes pendentes/rejeitados
    private int handshakeWarningInterval;
    
    // próximo tempo para aviso sobre handshakes pendentes/rejeitados
    private long nextHandshakeWarningTime;
    
    // filtro de endereços de soquetes
    private InetAddressFilter inetAddressFilter;

    // lista de observadores
    private ListenerList<ServerListener> serverListeners;
    
    // construtores
    
    public AbstractServer(String name, ServerConfig serverConfig) {
        this(name, serverConfig, (Logger)null);
    }
    
    /**
     * A null logger falls back to one named after the concrete subclass.
     */
    public AbstractServer(String name, ServerConfig serverConfig, Logger logger) {
        if (logger == null) {
            logger = Logger.getLogger(getClass().getName());
        }
        this.logger = logger;
        this.name = name;
        this.status = STATUS_STOPPED;
        this.shutdown = false;
        // Maps a client host address string to the list of its pending HandshakeImpl objects. The
        // map, its lists and handshakeCount change only while holding the map's monitor, and
        // handshakeCount equals the total size of all lists.
        this.handshakes = new HashMap();
        this.handshakeCount = 0;
        // Long.MIN_VALUE makes the first rejection warning log at once.
        this.nextHandshakeWarningTime = Long.MIN_VALUE;
        this.serverListeners = new ListenerList<ServerListener>(ServerListener.class);
        // Runs last because it rejects any status other than 0, and it copies every tunable value
        // out of the config.
        setServerConfig(serverConfig);
    }

    
    // métodos de Server

    /**
     * Obtém o estado atual do serviço.
     * 
     * @return o código de status do serviço (0 quando parado).
     */
    public int getStatus() {
        return status;
    }
    
    /**
     * Associa um observador ao serviço.
     * 
     * @param l o observador a ser adicionado.
     */
    public void addServerListener(ServerListener l) {
        if (l != null) {
            serverListeners.add(l);
        }
    }

    /**
     * Desassocia um observador do serviço.
     * 
     * @param l o observador a ser removido.
     */
    public void removeServerListener(ServerListener l) {
        if (l != null) {
            serverListeners.remove(l);
        }
    }
    
    /**
     * Notifica os observadores sobre o início do processamento.
     * 
     * Esse método é invocado depois da criação do soquete do servidor, antes
     * de iniciar a thread do servidor.
     */
    private void fireServerStarting() {
        try {
            // An exception from one listener is logged and skips the remaining listeners for this
            // event. It never reaches the caller or the server thread.
            for (ServerListener l : serverListeners.array()) {
                l.serverStarting(this);
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Notifica os observadores que o servidor iniciou.
     * 
     * Esse método é invocado na thread do servidor, logo antes do início
     * do processamento de novas conexões.
     */
    private void fireServerStarted() {
        try {
            for (ServerListener l : serverListeners.array()) {
                l.serverStarted(this);
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Notifica os observadores sobre o término do processamento.
     * 
     * Esse método é invocado logo antes do fechamento do soquete do servidor.
     */
    private void fireServerStopping() {
        try {
            for (ServerListener l : serverListeners.array()) {
                l.serverStopping(this);
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Notifica os observadores sobre o término do processamento.
     * 
     * Esse método é invocado depois do fechamento do soquete do servidor.
     */
    private void fireServerStopped() {
        try {
            for (ServerListener l : serverListeners.array()) {
                l.serverStopped(this);
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    // métodos de AbstractServer
    
    /**
     * Interrompe o funcionamento do serviço.
     */
    public final synchronized void stop() throws Exception {
        // Returns quietly when already stopped or never started, so repeated calls do nothing.
        int status = this.status;
        if (status == STATUS_STOPPED)
            return;
        
        Thread srvThread = this.serverThread;
        if (srvThread == null)
            return;
            
        // inicia o processo de shutdown
        this.shutdown = true;

        // fecha o soquete para forçar o servidor a parar de receber conexões
        ServerSocket srv = this.serverSocket;
        // shutdown is set before closing. Closing unblocks accept() on the server thread with a
        // SocketException, and only with shutdown set is that exception not logged as an error and
        // the loop left.
        if (srv != null) {
            if (logger.isLoggable(Level.FINER))
                logger.finer("Closing server socket: "+srv);
            srv.close();
        }

        // agora espera a thread do servidor terminar
        if (logger.isLoggable(Level.FINEST))
            logger.finest("Waiting for shutdown of server thread: "+srvThread);
        // Blocks until run() has finished its finally block, so on return status is 0 and
        // serverStopped has fired.
        srvThread.join();
        
        if (logger.isLoggable(Level.FINE))
            logger.fine("Server thread stopped: "+srvThread);
    }
    
    /**
     * Inicializa o serviço.
     */
    public final synchronized void start() throws IOException {
        // Only a stopped server can start. A start while starting, running or stopping throws.
        int status = this.status;
        if (status != STATUS_STOPPED)
            throw new IllegalStateException("Server is already running.");

        // identificação de servidor
        String serverName = getName();
        // Without a name, the thread takes the Object.toString form of this server.
        if (serverName == null) {
            serverName = super.toString();
        }

        // soquete do servidor
        ServerSocket srv = createServerSocket();
        // An override of createServerSocket must return a bound socket, never null.
        if (srv == null) {
            throw new NullPointerException("Unable to create server socket using implementation "+getClass());
        }
        this.serverSocket = srv;
        if (logger.isLoggable(Level.FINER))
            logger.finer("Server socket address: "+srv.getLocalSocketAddress());

        // Status 2 marks the window where the socket is bound but the accept loop has not begun.
        // Listeners see this state in serverStarting.
        this.status = STATUS_STARTING;
        
        // notifica handlers que o servidor vai iniciar
        fireServerStarting();
        
        // cria a thread do servidor
        Runnable mainLoop = new MainLoop();
        Thread thread = new Thread(mainLoop, serverName);

        // ajusta prioridade da thread
        int prio = serverThreadPriority;
        // Values outside 1..10, the default 0 included, keep the priority inherited from the
        // thread calling start.
        if (prio >= Thread.MIN_PRIORITY && prio <= Thread.MAX_PRIORITY) {
            thread.setPriority(prio);
        }
        
        // shutdown is cleared below, just before the thread starts, so a flag left true by an
        // earlier stop does not end the new loop at once.
        this.serverThread = thread;
        
        // inicia o loop principal do servidor
        this.shutdown = false;
        thread.start();
    }
    
    /**
     * Cria o soquete de escuta do servidor.
     */
    protected ServerSocket createServerSocket() throws IOException {
        // ServerSocket.bind treats a backlog of 0 or less as its own default, and a null endpoint
        // as an ephemeral port on all local addresses.
        SocketAddress endpoint = this.endpoint;
        int backlog = this.backlog;
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Binding server socket '"+endpoint+"' to "+this);
        }
        ServerSocket srv = new ServerSocket();
        srv.bind(endpoint, backlog);
        return srv;
    }
    
    /**
     * Método principal do servidor. Fica responsável por aguardar novas
     * conexões até o shutdown e liberar o soquete ao final.
     */
    final void run() {
        // Runs only on the server thread. However the loop ends, the finally block moves status 3
        // then 0, with serverStopping fired before the socket closes and serverStopped after.
        try {
        
            this.status = STATUS_STARTED;
        
            if (logger.isLoggable(Level.INFO))
                logger.info("Server started: "+this);

            // notifica handlers que o servidor incializou
            fireServerStarted();
            
            // loop principal de processsamento de clientes
            for (;;) {
                
                // finaliza o servidor
                if (shutdown)
                    break;

                // accept() handles its own I/O errors and returns, so one failed connection does
                // not end the loop. The loop ends only on shutdown or an unexpected throwable.
                accept(); // espera por conexões de um novo cliente
            } // for
            
        } catch (SocketException e) {
            // durante o shutdown, não emite a exceção
            if (!shutdown)
                logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (logger.isLoggable(Level.FINE))
                logger.fine("Stopping server: "+this);
            this.status = STATUS_STOPPING;
            
            // notifica handlers que o servidor vai parar
            fireServerStopping();

            // stop() may have closed the socket already. Closing a closed ServerSocket has no
            // effect.
            try {
                // fecha o soquete do servidor
                if (serverSocket != null)
                    serverSocket.close();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            
            if (logger.isLoggable(Level.INFO))
                logger.info("Server stopped: "+this);

            // Status reaches 0 before serverStopped fires, so listeners see the server as stopped.
            this.status = STATUS_STOPPED;
            
            // notifica handlers que o servidor terminou
            fireServerStopped();
            
        } // try
        
    } // run
    
    /**
     * Espera por uma conexão e cria o objeto de handshake.
     */
    private void accept() throws Exception {
        // espera por clientes
        if (logger.isLoggable(Level.FINEST))
            logger.finest("Waiting for new connections...");
        
        Socket socket;
        long time;
        
        try {
            // código responsável por esperar o cliente
            socket = serverSocket.accept();
            // Taken once per connection. Used both as the handshake's time and to throttle
            // rejection warnings.
            time = System.currentTimeMillis();
        } catch (SecurityException e) {
            // discorda da conexão
            logger.log(Level.SEVERE, e.getMessage(), e);
            return;
        } catch (SocketException e) {
            // durante o shutdown, não emite a exceção
            if (!shutdown)
                logger.log(Level.SEVERE, e.getMessage(), e);
            return;
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return;
        }
        
        String hostAddress;
        List handshakeList;
        HandshakeImpl handshake;
        
        // Limit checks and registration happen under one lock on handshakes, so the counts cannot
        // change between check and increment. Order: total limit, then per-host limit, then
        // address filter. A rejected socket is closed at once.
        try {
            // conectou o cliente
            boolean finest = logger.isLoggable(Level.FINEST);
            if (finest)
                logger.finest("Socket: "+socket);
            
            // The address keys the per-host limit. The read timeout set below governs the
            // handshake thread's reads, and 0 disables it.
            InetAddress addr = socket.getInetAddress();
            
            // ajusta timeout do soquete
            socket.setSoTimeout(handshakeTimeout);
            
            // dados do handshake
            synchronized (handshakes) {
                // verifica clientes disponíveis
                if (handshakeCount >= maxConcurrentHandshakes) {

                    if (finest)
                        logger.finest("WARNING: Reached maximum concurrent handshake requests: "+handshakeCount);
                    
                    // Both limits share one throttle. With an interval of 60000, a rejection at
                    // time T logs, and further rejections log again only from T+60000. The finest
                    // messages are not throttled.
                    if (time >= nextHandshakeWarningTime) {
                        nextHandshakeWarningTime = time+handshakeWarningInterval;
                        logger.warning("Reached maximum concurrent handshake requests: "+handshakeCount);
                    }
                    closeSocket(socket);
                    return;
                }

                // verifica handshakes pendentes para o mesmo host
                hostAddress = addr.getHostAddress();
                handshakeList = (List)handshakes.get(hostAddress);
                
                // A host with no pending handshakes has no map entry, so a missing list counts as
                // 0.
                int numPending = handshakeList == null ? 0 : handshakeList.size();
                
                // A limit of 0 or less rejects every connection; the same holds for the total
                // limit above.
                if (numPending >= maxConcurrentHandshakesPerAddress) {
                    if (finest)
                        logger.finest("WARNING: Reached maximum concurrent handshake requests for address: "+addr);
                    if (time >= nextHandshakeWarningTime) {
                        nextHandshakeWarningTime = time+handshakeWarningInterval;
                        logger.warning("Reached maximum concurrent handshake requests for address: "+addr);
                    }
                    closeSocket(socket);
                    return;
                }
            
                // executa provedor de filtro (se disponível)
                InetAddressFilter addressFilter = inetAddressFilter;
                // A null filter accepts every address. The filter runs while the lock is held, so
                // a slow filter also delays handshake cleanup.
                if (addressFilter != null && !addressFilter.accept(addr)) {
                    
                    if (finest)
                        logger.finest("Client network address not accepted: "+addr);

                    closeSocket(socket);
                    return;
                }
          
                // cria a lista se não existir
                if (handshakeList == null) {
                    // Lists are created on demand and removed when emptied, so the map holds only
                    // hosts with pending handshakes.
                    handshakeList = new LinkedList();
                    handshakes.put(hostAddress, handshakeList);
                }
                
                // cria o handshake
                handshake = new HandshakeImpl(socket, time, hostAddress, handshakeList);
                handshakeList.add(handshake);
                this.handshakeCount++;
            }
                
        } catch (Throwable e) {
            // Any failure here, an exception from the filter included, closes the socket and drops
            // the connection.
            logger.log(Level.SEVERE, e.getMessage(), e);
            closeSocket(socket);
            return;
        }
        
        try {

            // cria o processo de handshake
            long handshakeId = nextHandshakeId();
            String threadName = "Handshake-"+handshakeId;
            Thread thread = new Thread(handshake, threadName);
            // Daemon threads do not keep the JVM alive, and stop() does not wait for them.
            thread.setDaemon(true);
            
            // ajusta prioridade da thread
            int prio = handshakeThreadPriority;
            if (prio >= Thread.MIN_PRIORITY && prio <= Thread.MAX_PRIORITY) {
                thread.setPriority(prio);
            }
            
            if (logger.isLoggable(Level.FINER))
                logger.finer("Starting handshake: "+thread);

            // inicia procedimento de validação (em thread separada)
            thread.start();
        
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            // A thread that never started cannot clean up in its run(), so the registration is
            // undone here. The remove guard keeps handshakeCount from being decremented twice.
            synchronized (handshakes) {
                if (handshakeList.remove(handshake)) {
                    this.handshakeCount--;
                    if (handshakeList.isEmpty())
                        handshakes.remove(hostAddress);
                }
            }
            closeSocket(socket);
        }
        
    } // accept
    
    /**
     * Negocia a conexão. Todo o processamento da conexão do cliente é
     * iniciado por esse método, executado em uma thread de handshake.
     * 
     * Se a negociação falhar (retorno <code>false</code> ou erro emitido),
     * o soquete é fechado.
     * 
     * @param handshake uma instância de <code>Handshake</code> representando os
     *     dados da negociação.
     * @return um booleano que indica se a conexão foi aceita ou não.
     */
    protected abstract boolean handshake(Handshake handshake) throws Exception;
    
    // métodos utilitários
    
    /**
     * Gera o identificador único para conexão.
     */
    private static long nextHandshakeId() {
        // Locks the class because the counter is static and shared by every instance. Ids start at
        // 1.
        synchronized (AbstractServer.class) {
            return nextHandshakeId++;
        }
    }
    
    /**
     * Fecha um objeto <code>Socket</code> de forma segura.
     */
    private boolean closeSocket(Socket s) {
        // Never throws. Returns false for null or when close fails, true otherwise.
        if (s == null)
            return false;
        try {
            if (logger.isLoggable(Level.FINER))
                logger.finer("Closing socket: "+s);
            s.close();
            return true;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
    } // closeSocket
    
    /**
     * Obtém o logger do serviço.
     * 
     * @return uma instância de <code>Logger</code> utilizada pelo serviço para
     *     emitir mensagens.
     */
    protected Logger getLogger() {
        return logger;
    }
    
    /**
     * Obtém o nome de identificação do servidor.
     * 
     * @return uma <code>String</code> com o valor do nome do servidor.
     */
    public String getName() {
        return name;
    }
    
    public SocketAddress getSocketAddress() {
        // Once bound, the socket's actual address is returned, which shows the real port when the
        // endpoint asked for port 0. Before start, the configured endpoint is returned.
        ServerSocket s = serverSocket;
        if (s != null) {
            SocketAddress addr = s.getLocalSocketAddress();
            if (addr != null)
                return addr;
        }
        return endpoint;
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder()
            .append(super.toString())
            .append('[')
            .append("name='")
            .append(name)
            .append("', ")
            .append("endpoint=")
            .append(endpoint)
            .append(']');
        return sb.toString();
    }
    
    protected ServerConfig getServerConfig() {
        return serverConfig;
    }
    
    /**
     * Rejects changes unless stopped. Each value is copied out, so later edits to the config
     * object reach this server only through another call here. A null config throws
     * NullPointerException. Also runs from the constructor.
     */
    protected synchronized void setServerConfig(ServerConfig serverConfig) {
        
        int status = this.status;
        if (status != STATUS_STOPPED) {
            throw new IllegalStateException("Cannot set configuration while server is running.");
        }
        
        this.serverConfig = serverConfig;
        this.endpoint = serverConfig.getSocketAddress();
        this.backlog = serverConfig.getBacklog();
        this.inetAddressFilter = serverConfig.getInetAddressFilter();
        this.serverThreadPriority = serverConfig.getServerThreadPriority();
        setHandshakeThreadPriority(serverConfig.getHandshakeThreadPriority());
        setHandshakeTimeout(serverConfig.getHandshakeTimeout());
        setHandshakeWarningInterval(serverConfig.getHandshakeWarningInterval());
        setMaxConcurrentHandshakes(serverConfig.getMaxConcurrentHandshakes());
        setMaxConcurrentHandshakesPerAddress(serverConfig.getMaxConcurrentHandshakesPerAddress());
        // Called last so overrides see every field above already set. When invoked from the
        // constructor, it runs before subclass field initializers.
        applyServerConfig(serverConfig);
    }

    protected void applyServerConfig(ServerConfig serverConfig) {
        // customizaveis
    }
    
    protected int getMaxConcurrentHandshakes() {
        return maxConcurrentHandshakes;
    }
    
    protected void setMaxConcurrentHandshakes(int maxConcurrentHandshakes) {
        this.maxConcurrentHandshakes = maxConcurrentHandshakes;
    }
    
    protected int getMaxConcurrentHandshakesPerAddress() {
        return maxConcurrentHandshakesPerAddress;
    }
    
    protected void setMaxConcurrentHandshakesPerAddress(int maxConcurrentHandshakesPerAddress) {
        this.maxConcurrentHandshakesPerAddress = maxConcurrentHandshakesPerAddress;
    }
    
    protected int getHandshakeCount() {
        return handshakeCount;
    }
    
    protected int getHandshakeTimeout() {
        return handshakeTimeout;
    }
    
    protected void setHandshakeTimeout(int handshakeTimeout) {
        this.handshakeTimeout = handshakeTimeout;
    }
    
    protected int getHandshakeWarningInterval() {
        return handshakeWarningInterval;
    }
    
    protected synchronized void setHandshakeWarningInterval(int handshakeWarningInterval) {
        // An unchanged value keeps the current throttle. A new value resets it, so the next
        // rejection warns at once.
        if (this.handshakeWarningInterval == handshakeWarningInterval)
            return;

        this.handshakeWarningInterval = handshakeWarningInterval;
        this.nextHandshakeWarningTime = Long.MIN_VALUE;
    }
    
    protected InetAddressFilter getInetAddressFilter() {
        return inetAddressFilter;
    }
    
    protected void setInetAddressFilter(InetAddressFilter inetAddressFilter) {
        this.inetAddressFilter = inetAddressFilter;
    }
    
    protected int getHandshakeThreadPriority() {
        return handshakeThreadPriority;
    }
    
    protected void setHandshakeThreadPriority(int handshakeThreadPriority) {
        this.handshakeThreadPriority = handshakeThreadPriority;
    }
    
    // loop principal do servidor
    
    protected class MainLoop implements Runnable {
        
        public void run() {
            // Keeps run() off the public API; this wrapper is the only Runnable the server thread
            // gets.
            AbstractServer.this.run();
        }
        
    } // MainLoop
    
    // implementação da negociação

    protected class HandshakeImpl implements Handshake, Runnable {
        
        private Socket socket;
        
        private long time;
        
        private String hostAddress;
        
        private List handshakeList;
        
        public HandshakeImpl(Socket socket,
                long time,
                String hostAddress,
                List handshakeList)
        {
            this.socket = socket;
            this.time = time;
            this.hostAddress = hostAddress;
            this.handshakeList = handshakeList;
        }
        
        public Socket getSocket() {
            return this.socket;
        }
        
        public long getTime() {
            return this.time;
        }
        
        /**
         * Runs on the handshake thread. A true result leaves the socket open for the subclass;
         * false or an exception closes it. Either way the entry leaves the pending lists, so
         * limits count only handshakes in progress, not established connections.
         */
        public void run() {
            boolean success = false;
            try {
                success = handshake(this);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            } finally {
                if (!success) {
                    closeSocket(this.socket);
                    this.socket = null;
                } // if
                if (this.handshakeList != null) {
                    synchronized (handshakes) {
                        // Decrements only when this call removed the entry, so the count and the
                        // lists stay in step.
                        if (handshakeList.remove(this)) {
                            handshakeCount--;
                            if (handshakeList.isEmpty() && this.hostAddress != null)
                                handshakes.remove(this.hostAddress);
                        } // if
                    } // synchonized
                } // if
            } // try
        } // run
        
    } // HandshakeImpl
    
}
