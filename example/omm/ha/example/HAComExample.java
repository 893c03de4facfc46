package omm.ha.example;

import omm.ha.com.HAComImpl;

import org.apache.thrift.TException;

/**
 * Makes a few calls to the HA service at host and port (the arguments) and prints their answers.
 */
public class HAComExample {

    public static void main(String[] args) throws TException {
        HAComImpl ha = new HAComImpl(args[0], Integer.parseInt(args[1]));
        String path = "/opt/app";

        System.out.println("HA status: " + ha.getHAStatus());
        System.out.println("forbidSwitch: " + ha.forbidSwitch(path, 60));
        System.out.println("swithOver while forbidden: " + ha.swithOver(path));
        System.out.println("cancleForbidSwitch: " + ha.cancleForbidSwitch(path));
        System.out.println("swithOver: " + ha.swithOver(path));
        System.out.println("HA status: " + ha.getHAStatus());
        System.out.println("syncFile: " + ha.syncFile(path + "/app.conf"));
        System.out.println("getSyncFileStatus: " + ha.getSyncFileStatus());
    }
}
