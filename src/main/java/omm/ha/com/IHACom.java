/*
 * Declares the HA control and status operations that HAComImpl implements, each of which may throw
 * TException from the Thrift call. Most return an int status, while getSyncFileStatus and
 * getHAStatus return Thrift structures.
 */
package omm.ha.com;

import java.util.List;

import omm.ha.thrift.HA_HAStatus;
import omm.ha.thrift.HA_SyncStatus;

import org.apache.thrift.TException;

public interface IHACom {

    /**
     * The parameter names here differ from those in HAComImpl; only position and type bind an
     * implementation to these declarations.
     */
    public int forbidSwitch(String srvAstrPath, int specifyTime)
            throws TException;

    public int cancleForbidSwitch(String srvAstrPath) throws TException;

    public int swithOver(String srvAstrPath) throws TException;

    public int syncFile(String syncFileName) throws TException;

    public int syncAllFile() throws TException;

    public List<HA_SyncStatus> getSyncFileStatus() throws TException;

    public int getSyncFileProcess(String syncFileName) throws TException;

    public int getSyncAllFileProcess() throws TException;

    public HA_HAStatus getHAStatus() throws TException;

    public int clearFaultResouce(String resourceName) throws TException;

    public int setLogLevel(int tidval, String loglevel) throws TException;

    public int restartStandbyHa(String before) throws TException;

    public int disabledSync(String localSrvAstrPath) throws TException;

    public int enabledSync(String localSrvAstrPath) throws TException;

}
