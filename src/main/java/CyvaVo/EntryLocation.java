package CyvaVo;

import General.ConnectContainer;

/**
 * Where a drift entry is kept in the drift database. Its data is read later through the
 * connect of the container.
 */
public class EntryLocation {
    public int measurementID = -1;
    private ConnectContainer container;

    public void setConnectContainter(ConnectContainer container) {
        this.container = container;
    }

    protected DFDBConnect getConnect() {
        if (container == null) throw new IllegalStateException("Connect container is not set");
        return (DFDBConnect) container.getConnect();
    }
}
