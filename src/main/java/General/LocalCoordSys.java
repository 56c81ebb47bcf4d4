package General;

/**
 * Local coordinate systems of station data. The ordinal is stored in databases, so the order
 * of the constants must not change.
 */
public enum LocalCoordSys {
    GM, COM, GEO;

    /** Inverse of ordinal(); an unknown code is refused. */
    public static LocalCoordSys get(int code) {
        LocalCoordSys[] all = values();
        if (code < 0 || code >= all.length)
            throw new IllegalArgumentException("unknown local coordinate system code " + code);
        return all[code];
    }
}
