/*
 * Stand-in for the HA service, for the README's example and the tests: not the real service,
 * which commands other machines. It keeps its state in memory, answers from it with HAComConst's
 * codes, and serves HA_Interface on this machine, one client at a time.
 */
package omm.ha.stub;

import static omm.ha.ulitity.HAComConst.OPERATION_FAIL;
import static omm.ha.ulitity.HAComConst.OPERATION_SUCESS;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import omm.ha.thrift.HA_HAStatus;
import omm.ha.thrift.HA_Interface;
import omm.ha.thrift.HA_SyncStatus;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

public class HAServiceStub implements HA_Interface.Iface {

    /**
     * Each call it got, with its arguments and its result, in order.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private final Set<String> forbidden = new HashSet<>();

    private final Set<String> disabled = new HashSet<>();

    /**
     * Synced files and their process, percent synced.
     */
    private final Map<String, Integer> files = new LinkedHashMap<>();

    private HA_HAStatus status = new HA_HAStatus("active", "standby");

    public static void main(String[] args) throws TTransportException {
        System.out.println("HA service stand-in on port " + args[0]);
        server(new HAServiceStub(), Integer.parseInt(args[0])).serve();
    }

    /**
     * Binds the port on this machine's loopback address; serve() then answers with handler.
     */
    public static TServer server(HA_Interface.Iface handler, int port) throws TTransportException {
        TServerSocket socket = new TServerSocket(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return new TSimpleServer(new TServer.Args(socket)
                .processor(new HA_Interface.Processor<>(handler))
                .protocolFactory(new TBinaryProtocol.Factory()));
    }

    private <T> T log(String call, T result) {
        String line = call + " -> " + result;
        System.out.println(line);
        calls.add(line);
        return result;
    }

    private int code(boolean success) {
        return success ? OPERATION_SUCESS : OPERATION_FAIL;
    }

    private boolean isDisabled(String fileName) {
        return disabled.stream().anyMatch(fileName::startsWith);
    }

    @Override
    public int HA_ForbidSwitch(String srvAstrPath, int specifyTime) {
        forbidden.add(srvAstrPath);
        return log("HA_ForbidSwitch(" + srvAstrPath + ", " + specifyTime + ")", OPERATION_SUCESS);
    }

    @Override
    public int HA_CancelForbidSwitch(String srvAstrPath) {
        return log("HA_CancelForbidSwitch(" + srvAstrPath + ")", code(forbidden.remove(srvAstrPath)));
    }

    @Override
    public int HA_SwitchOver(String srvAstrPath) {
        boolean allowed = !forbidden.contains(srvAstrPath);
        if (allowed) {
            status = new HA_HAStatus(status.getPeerState(), status.getLocalState());
        }
        return log("HA_SwitchOver(" + srvAstrPath + ")", code(allowed));
    }

    @Override
    public int HA_SyncFile(String syncFileName) {
        boolean synced = !isDisabled(syncFileName);
        files.put(syncFileName, synced ? 100 : 0);
        return log("HA_SyncFile(" + syncFileName + ")", code(synced));
    }

    @Override
    public int HA_SyncAllFile() {
        files.replaceAll((name, process) -> isDisabled(name) ? process : 100);
        return log("HA_SyncAllFile()", OPERATION_SUCESS);
    }

    @Override
    public List<HA_SyncStatus> HA_GetSyncFileStatus() {
        List<HA_SyncStatus> statusList = new ArrayList<>();
        files.forEach((name, process) -> statusList.add(new HA_SyncStatus(name, process)));
        return log("HA_GetSyncFileStatus()", statusList);
    }

    @Override
    public int HA_GetSyncFileProcess(String syncFileName) {
        return log("HA_GetSyncFileProcess(" + syncFileName + ")", files.getOrDefault(syncFileName, 0));
    }

    @Override
    public int HA_GetSyncAllFileProcess() {
        return log("HA_GetSyncAllFileProcess()",
                files.values().stream().min(Integer::compare).orElse(100));
    }

    @Override
    public HA_HAStatus HA_GetHAStatus() {
        return log("HA_GetHAStatus()", status);
    }

    @Override
    public int HA_ClearRmFault(String resourceName) {
        return log("HA_ClearRmFault(" + resourceName + "): fault cleared", OPERATION_SUCESS);
    }

    @Override
    public int HA_SetLogLevel(int tidval, String loglevel) {
        return log("HA_SetLogLevel(" + tidval + ", " + loglevel + "): level set", OPERATION_SUCESS);
    }

    @Override
    public int HA_RestartStandbyHa(String before) {
        return log("HA_RestartStandbyHa(" + before + "): standby restarted", OPERATION_SUCESS);
    }

    @Override
    public int HA_DisabledSync(String localSrvAstrPath) {
        disabled.add(localSrvAstrPath);
        return log("HA_DisabledSync(" + localSrvAstrPath + ")", OPERATION_SUCESS);
    }

    @Override
    public int HA_EnabledSync(String localSrvAstrPath) {
        return log("HA_EnabledSync(" + localSrvAstrPath + ")", code(disabled.remove(localSrvAstrPath)));
    }
}
