/*
 * Runs each HAComImpl call against an in-memory HAServiceStub that is served over Thrift on a free
 * loopback port. Every test gets a fresh stub and server. Each test checks the return code
 * HAComImpl gives, or the stub's call log and state. The last two tests point HAComImpl at a port
 * where nothing listens, to show which answers come from the argument checks alone and which come
 * from a failed connection.
 */
package omm.ha.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

import omm.ha.stub.HAServiceStub;
import omm.ha.thrift.HA_HAStatus;
import omm.ha.thrift.HA_SyncStatus;

import org.apache.thrift.TException;
import org.apache.thrift.server.TServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HAComImplTest {

    /**
     * JUnit builds a new test instance for each test, so every test starts with no forbidden or
     * disabled paths, no files and the status active/standby.
     */
    private final HAServiceStub stub = new HAServiceStub();

    private TServer server;

    private HAComImpl ha;

    /**
     * Port 0 makes the system pick a free port. The socket is closed on return so that the stub
     * can bind the same number, or so that nothing listens there in the last two tests.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void startStub() throws Exception {
        int port = freePort();
        server = HAServiceStub.server(stub, port);
        // serve() blocks until stop() is called, so it runs on its own thread; as a daemon it
        // cannot keep the JVM alive after the tests.
        Thread thread = new Thread(server::serve);
        thread.setDaemon(true);
        thread.start();
        ha = new HAComImpl("localhost", port);
    }

    @After
    public void stopStub() {
        server.stop();
    }

    private void assertLastCall(String call) {
        // startsWith is needed because each log line goes on with " -> result" or more text. The
        // failure message shows the whole call list, and an empty list throws instead of failing
        // the assertion.
        assertTrue(stub.calls.toString(), stub.calls.get(stub.calls.size() - 1).startsWith(call));
    }

    @Test
    public void forbidSwitch() throws TException {
        assertEquals(0, ha.forbidSwitch("/opt/app", 0));
        assertLastCall("HA_ForbidSwitch(/opt/app, 0)");
    }

    @Test
    public void cancleForbidSwitch() throws TException {
        // The first cancel gives 1 because nothing was forbidden yet; after forbidSwitch the stub
        // has the path to remove, so the second gives 0.
        assertEquals(1, ha.cancleForbidSwitch("/opt/app"));
        ha.forbidSwitch("/opt/app", 60);
        assertEquals(0, ha.cancleForbidSwitch("/opt/app"));
    }

    @Test
    public void swithOver() throws TException {
        ha.forbidSwitch("/opt/app", 60);
        // The forbidden path is refused with 1, while another path switches and swaps local and
        // peer, so active/standby becomes standby/active.
        assertEquals(1, ha.swithOver("/opt/app"));
        assertEquals(0, ha.swithOver("/opt/other"));
        assertEquals(new HA_HAStatus("standby", "active"), ha.getHAStatus());
    }

    @Test
    public void syncFile() throws TException {
        assertEquals(0, ha.syncFile("/opt/app/a.conf"));
        assertLastCall("HA_SyncFile(/opt/app/a.conf)");
    }

    @Test
    public void syncAllFile() throws TException {
        // With /opt/app disabled, syncFile records a.conf at 0. After enabling, syncAllFile raises
        // it to 100.
        ha.disabledSync("/opt/app");
        ha.syncFile("/opt/app/a.conf");
        ha.enabledSync("/opt/app");
        assertEquals(0, ha.syncAllFile());
        assertEquals(100, ha.getSyncFileProcess("/opt/app/a.conf"));
    }

    @Test
    public void getSyncFileStatus() throws TException {
        ha.syncFile("/opt/app/a.conf");
        assertEquals(Arrays.asList(new HA_SyncStatus("/opt/app/a.conf", 100)),
                ha.getSyncFileStatus());
    }

    @Test
    public void getSyncFileProcess() throws TException {
        // A file never synced has no entry in the stub, so its process reads as 0.
        assertEquals(0, ha.getSyncFileProcess("/opt/app/a.conf"));
        ha.syncFile("/opt/app/a.conf");
        assertEquals(100, ha.getSyncFileProcess("/opt/app/a.conf"));
    }

    @Test
    public void getSyncAllFileProcess() throws TException {
        ha.syncFile("/opt/app/a.conf");
        ha.disabledSync("/opt/data");
        ha.syncFile("/opt/data/b.dat");
        // The total is the lowest process of all files: a.conf is at 100, but b.dat sits at 0
        // under the disabled /opt/data, so the result is 0.
        assertEquals(0, ha.getSyncAllFileProcess());
    }

    @Test
    public void getHAStatus() throws TException {
        assertEquals(new HA_HAStatus("active", "standby"), ha.getHAStatus());
    }

    @Test
    public void clearFaultResouce() throws TException {
        assertEquals(0, ha.clearFaultResouce("disk1"));
        assertLastCall("HA_ClearRmFault(disk1)");
    }

    @Test
    public void setLogLevel() throws TException {
        assertEquals(0, ha.setLogLevel(-1, "DEBUG"));
        assertLastCall("HA_SetLogLevel(-1, DEBUG)");
    }

    @Test
    public void restartStandbyHa() throws TException {
        assertEquals(0, ha.restartStandbyHa("node2"));
        assertLastCall("HA_RestartStandbyHa(node2)");
    }

    @Test
    public void disabledSync() throws TException {
        assertEquals(0, ha.disabledSync("/opt/app"));
        // a.conf lies under the disabled /opt/app, so its sync fails with 1.
        assertEquals(1, ha.syncFile("/opt/app/a.conf"));
    }

    @Test
    public void enabledSync() throws TException {
        // Enabling a path that was never disabled gives 1.
        assertEquals(1, ha.enabledSync("/opt/app"));
        ha.disabledSync("/opt/app");
        assertEquals(0, ha.enabledSync("/opt/app"));
        assertEquals(0, ha.syncFile("/opt/app/a.conf"));
    }

    @Test
    public void badArgumentsGive2BeforeAnyConnection() throws Exception {
        // Nothing listens on this port, so each 2 below shows the argument was rejected before any
        // connection was tried.
        HAComImpl none = new HAComImpl("localhost", freePort());
        assertEquals(2, none.forbidSwitch(null, 1));
        assertEquals(2, none.forbidSwitch("", 1));
        assertEquals(2, none.forbidSwitch("/opt/app", -1));
        assertEquals(2, none.cancleForbidSwitch(""));
        assertEquals(2, none.swithOver(""));
        assertEquals(2, none.syncFile(""));
        assertEquals(2, none.getSyncFileProcess(""));
        assertEquals(2, none.clearFaultResouce(""));
        assertEquals(2, none.setLogLevel(1, ""));
        assertEquals(2, none.restartStandbyHa(""));
        assertEquals(2, none.disabledSync(""));
        assertEquals(2, none.enabledSync(""));
        // A time of zero is no bad argument: it goes on to the connection, which fails.
        assertEquals(1, none.forbidSwitch("/opt/app", 0));
    }

    @Test
    public void noServiceGives1OrNull() throws Exception {
        HAComImpl none = new HAComImpl("localhost", freePort());
        // With no service on the port, calls that return an int give 1, and getSyncFileStatus and
        // getHAStatus give null.
        assertEquals(1, none.cancleForbidSwitch("/opt/app"));
        assertEquals(1, none.swithOver("/opt/app"));
        assertEquals(1, none.syncFile("/opt/app/a.conf"));
        assertEquals(1, none.syncAllFile());
        assertEquals(1, none.getSyncFileProcess("/opt/app/a.conf"));
        assertEquals(1, none.getSyncAllFileProcess());
        assertEquals(1, none.clearFaultResouce("disk1"));
        assertEquals(1, none.setLogLevel(1, "DEBUG"));
        assertEquals(1, none.restartStandbyHa("node2"));
        assertEquals(1, none.disabledSync("/opt/app"));
        assertEquals(1, none.enabledSync("/opt/app"));
        assertNull(none.getSyncFileStatus());
        assertNull(none.getHAStatus());
    }
}
