package omm.ha.thrift;

/**
 * Thrown by ThriftClient.open when no client can be opened; the cause tells why.
 */
public class ThriftClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public ThriftClientException(Throwable cause) {
        super(cause);
    }
}
