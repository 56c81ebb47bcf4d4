/*
 * Loads the Client rows that match a filter, in Ident order, and then fills in each client's
 * SysInstr texts.
 */
package DalveMex;

import General.Records;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Clients extends Records<Client> {

    @Override
    public void fill(Statement statement, String whereStr) throws SQLException {
        Client client = new Client();
        ResultSet rs = null;
        try {
            rs = client.select(statement, whereStr);
            while(rs.next()) {
                client = new Client();
                Client.fill(client, rs);
                add(client);
            }
        } finally {
            if(rs!=null) rs.close();
        }
        // Runs after the result set is closed, so these queries can reuse the same statement.
        for(int i=0;i<size();i++) get(i).readSysInstructions(statement);
    }
}
