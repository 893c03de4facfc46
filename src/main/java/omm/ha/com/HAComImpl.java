/*
 * Exposes a remote HA service through IHACom by forwarding each call over a single Thrift client.
 * Every operation follows the same sequence: check string arguments and return PARAM_INVALID
 * without connecting if one is null or empty, open the client, return OPERATION_FAIL (or null for
 * the two query methods) if opening fails, make one remote call, and close the client in a finally
 * block. The client field is the only shared state, and it is opened and closed once per call
 * rather than held open between calls. A TException from the remote call is not caught here; it
 * reaches the caller after the client is closed.
 */
package omm.ha.com;

import static omm.ha.ulitity.HAComConst.OPERATION_FAIL;
import static omm.ha.ulitity.HAComConst.PARAM_INVALID;

import java.util.List;

import omm.ha.thrift.HA_HAStatus;
import omm.ha.thrift.HA_Interface;
import omm.ha.thrift.HA_SyncStatus;
import omm.ha.thrift.ThriftClient;
import omm.ha.thrift.ThriftClientException;

import org.apache.thrift.TException;

/**
 * Return codes used here: 1 when the HA client cannot be opened, 2 when a
 * parameter is invalid; otherwise the HA service's own result.
 */
public class HAComImpl implements IHACom {

    /**
     * Created once in the constructor and reused by every method, each of which opens it before
     * its remote call and closes it afterwards.
     */
    private ThriftClient client = null;

    public HAComImpl(String serverIP, int port) {
        // getComClient casts the result of open to HA_Interface.Client, so the class passed here
        // must match that cast.
        client = new ThriftClient(serverIP, port, HA_Interface.Client.class);
    }

    /**
     * 
     * Description: 获取HA的Thrift通讯客户端对象
     * 
     * @return HA通讯客户端对象，如果打开失败则返回null
     */
    private HA_Interface.Client getComClient() {
        try {
            return (HA_Interface.Client) this.client.open();
        } catch (ThriftClientException e) {
            // A failed open is reported only as null, which callers turn into OPERATION_FAIL or a
            // null result; closeClient is not reached on this path.
            return null;
        }
    }

    /**
     * 
     * Description: 关闭 HA Thrift通讯客户端对象
     */
    private void closeClient() {
        this.client.close();
    }

    @Override
    public int forbidSwitch(String processName, int time) throws TException {

        // Zero is an accepted time and only negative values are rejected: forbidSwitch("p", 0)
        // reaches the service, while forbidSwitch("p", -1) returns PARAM_INVALID without opening
        // the client.
        if (null == processName || 0 == processName.length() ||
            (0 > time)) {
            return PARAM_INVALID;
        }

        // Validation runs first, so invalid arguments never cost a connection.
        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        // The initial value is never returned, because the assignment in the try either succeeds
        // or throws, and a TException propagates after the finally block closes the client.
        int rusult = 1;

        try {
            rusult = haClient.HA_ForbidSwitch(processName, time);
        }
        finally {
            // Closing in finally releases the connection whether the remote call returns or
            // throws.
            this.closeClient();
        }

        return rusult;
    }

    @Override
    public int cancleForbidSwitch(String processName) throws TException {

        if (null == processName || 0 == processName.length()) {
            return PARAM_INVALID;
        }

        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            rusult = haClient.HA_CancelForbidSwitch(processName);
        }
        finally {
            this.closeClient();
        }

        return rusult;
    }

    @Override
    public int swithOver(String processName) throws TException {

        if (null == processName || 0 == processName.length()) {
            return PARAM_INVALID;
        }

        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            rusult = haClient.HA_SwitchOver(processName);
        }
        finally {
            this.closeClient();
        }

        return rusult;
    }

    @Override
    public int syncFile(String path) throws TException {
        if (null == path || 0 == path.length()) {
            return PARAM_INVALID;
        }

        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            // The path is forwarded as given; only null and empty strings are rejected, so a
            // whitespace-only path still reaches the service.
            rusult = haClient.HA_SyncFile(path);
        }
        finally {
            this.closeClient();
        }

        return rusult;

    }

    @Override
    public int syncAllFile() throws TException {
        // There are no arguments to validate, so the method goes straight to opening the client.
        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            rusult = haClient.HA_SyncAllFile();
        }
        finally {
            this.closeClient();
        }

        return rusult;

    }

    @Override
    public List<HA_SyncStatus> getSyncFileStatus() throws TException {
        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            // Unlike the int methods, a failed open is signalled by returning null, since this
            // method has no status code to return.
            return null;
        }

        List<HA_SyncStatus> syncStatusList = null;

        try {
            syncStatusList = haClient.HA_GetSyncFileStatus();
        }
        finally {
            this.closeClient();
        }

        return syncStatusList;

    }

    @Override
    public int getSyncFileProcess(String path) throws TException {
        if (null == path || 0 == path.length()) {
            return PARAM_INVALID;
        }

        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            rusult = haClient.HA_GetSyncFileProcess(path);
        }
        finally {
            this.closeClient();
        }

        return rusult;

    }

    @Override
    public int getSyncAllFileProcess() throws TException {
        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            rusult = haClient.HA_GetSyncAllFileProcess();
        }
        finally {
            this.closeClient();
        }

        return rusult;

    }

    @Override
    public HA_HAStatus getHAStatus() throws TException {
        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            // Uses the same null convention as getSyncFileStatus when the client cannot be opened.
            return null;
        }

        HA_HAStatus haStatus = null;

        try {
            haStatus = haClient.HA_GetHAStatus();
        }
        finally {
            this.closeClient();
        }

        return haStatus;

    }

    @Override
    public int clearFaultResouce(String resouceName) throws TException {
        if (null == resouceName || 0 == resouceName.length()) {
            return PARAM_INVALID;
        }

        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            // clearFaultResouce forwards to HA_ClearRmFault, whose remote name differs from this
            // method's name.
            rusult = haClient.HA_ClearRmFault(resouceName);
        }
        finally {
            this.closeClient();
        }

        return rusult;
    }

    @Override
    public int setLogLevel(int tidval, String loglevel) throws TException {
        // Only loglevel is checked; tidval is passed to the service unvalidated, whatever its
        // sign.
        if (null == loglevel || 0 == loglevel.length()) {
            return PARAM_INVALID;
        }

        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            rusult = haClient.HA_SetLogLevel(tidval, loglevel);
        }
        finally {
            this.closeClient();
        }

        return rusult;
    }

    @Override
    public int restartStandbyHa(String name) throws TException {
        if (null == name || 0 == name.length()) {
            return PARAM_INVALID;
        }

        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            rusult = haClient.HA_RestartStandbyHa(name);
        }
        finally {
            this.closeClient();
        }

        return rusult;
    }

    @Override
    public int disabledSync(String name) throws TException {
        if (null == name || 0 == name.length()) {
            return PARAM_INVALID;
        }

        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            // disabledSync and enabledSync share the same checks and flow and differ only in the
            // remote method they invoke.
            rusult = haClient.HA_DisabledSync(name);
        }
        finally {
            this.closeClient();
        }

        return rusult;
    }

    @Override
    public int enabledSync(String name) throws TException {
        if (null == name || 0 == name.length()) {
            return PARAM_INVALID;
        }

        HA_Interface.Client haClient = this.getComClient();

        if (null == haClient) {
            return OPERATION_FAIL;
        }

        int rusult = 1;

        try {
            rusult = haClient.HA_EnabledSync(name);
        }
        finally {
            this.closeClient();
        }

        return rusult;
    }

}
