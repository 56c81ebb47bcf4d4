package General;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** One row of a database table, read through select. */
public abstract class Record {
    protected boolean filled = false;

    /** @param whereStr condition without WHERE [can be null] */
    public abstract ResultSet select(Statement statement, String whereStr) throws SQLException;

    public boolean exist(Statement statement, String whereStr) throws SQLException {
        ResultSet rs = null;
        try {
            rs = select(statement, whereStr);
            return rs.next();
        } finally {
            if(rs!=null) rs.close();
        }
    }
}
