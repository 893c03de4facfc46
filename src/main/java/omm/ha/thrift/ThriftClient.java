package omm.ha.thrift;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;

/**
 * Opens a Thrift client of a given class over a plain socket and binary protocol.
 */
public class ThriftClient {

    private String serverIP;

    private int port;

    private Class<?> clientClass;

    /**
     * The socket opened last, closed by close.
     */
    private TSocket socket = null;

    public ThriftClient(String serverIP, int port, Class<?> clientClass) {
        this.serverIP = serverIP;
        this.port = port;
        this.clientClass = clientClass;
    }

    /**
     * 
     * Description: Connects to serverIP:port and builds a clientClass on that connection.
     * 
     * @throws ThriftClientException when that fails; nothing stays open then
     */
    public Object open() throws ThriftClientException {
        TSocket newSocket = null;

        try {
            newSocket = new TSocket(serverIP, port);
            newSocket.open();
            Object thriftClient = clientClass.getConstructor(TProtocol.class).newInstance(
                    new TBinaryProtocol(newSocket));
            socket = newSocket;
            return thriftClient;
        } catch (Exception e) {
            if (null != newSocket) {
                newSocket.close();
            }
            throw new ThriftClientException(e);
        }
    }

    /**
     * 
     * Description: Closes the socket opened last, if any.
     */
    public void close() {
        if (null != socket) {
            socket.close();
            socket = null;
        }
    }
}
