package core;

/**
 * Holds the mode in which the beacon advertises, shared by the service and the screens.
 */
public class BeaconManager {

    public enum ConnectionMode {
        NORMAL,
        PAIRING
    }

    private static final BeaconManager instance = new BeaconManager();
    private ConnectionMode connectionMode = ConnectionMode.NORMAL;

    public static BeaconManager getInstance() {
        return instance;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        this.connectionMode = connectionMode;
    }
}
