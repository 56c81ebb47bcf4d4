package General;

/**
 * Holds the database connection through which entry locations read their data later.
 */
public interface ConnectContainer {
    DBConnect getConnect();
}
