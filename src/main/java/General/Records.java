package General;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/** Rows of a database table, filled by a select with an optional condition. */
public abstract class Records<T> extends Vector<T> {

    /** @param whereStr condition without WHERE [can be null] */
    public abstract void fill(Statement statement, String whereStr) throws SQLException;

    /** all rows */
    public void fill(Statement statement) throws SQLException {
        fill(statement, null);
    }
}
