/*
 * Manages a single JDBC connection for the program: it opens it either through a named driver
 * class or through the driver DriverManager matches to the URL, and always turns auto-commit off
 * so callers must commit or roll back. After connecting it reads the database metadata, which
 * later feeds a lazily built table-name cache and index-name lookups. It also runs SQL script
 * files line by line with a changeable statement terminator. Every instance method relies on
 * connect being set by open, and treats a null connect as not connected.
 */
package General;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

/**
*  This class realize main functionality of connect to and disconnect from the SQL database
*/

public class DBConnect {
   /**
    * Query-parameter key that can carry the SQL role inside the database URL; getSQLRole looks for
    * it after '?' or '&'.
    */
   private static final String URL_SQL_ROLE_NAME="sql_role_name";
   
   protected String driverName;
   protected String databaseURL;
   protected String user;
   protected String password;
   protected String roleName;
   /**
    * Set by readMetaData right after connecting and cleared by close; table and index lookups
    * return nothing while it is null.
    */
   protected DatabaseMetaData dbMetaData = null;
   /**
    * Table-name cache filled on first lookup and re-read only while it is null; close does not
    * clear it.
    */
   protected String[] tables = null;

   /**
    * Null means no open connection; the helpers below then return null or do nothing instead of
    * throwing.
    */
   protected Connection connect = null;
   /**
    * Leaves the object unconnected; open can be called later by a subclass or same-package code.
    */
   public DBConnect() {}
   public DBConnect(String user, String password, String driverName, String databaseURL)
        throws SQLException
   {
     this(user, password, driverName, databaseURL, null);
   }
   /**
    * Connects at once; failures surface as SQLException or IllegalArgumentException from open.
    */
   public DBConnect(String user, String password, String driverName, String databaseURL, String roleName)
        throws SQLException 
   {
     open(driverName, databaseURL, user, password, roleName);
   }
   public boolean isConnected() {
      boolean connected = false;
      if (connect != null) {
        try {
          // An exception from isClosed is printed and the connection is reported as not connected.
          connected = !connect.isClosed();     
        }
        catch (SQLException e) { System.out.println(e.toString());}
      }
      return connected;
   }
   public void close()
   {
     if (connect != null) {
       try
       {
         connect.close();
       }
       catch (SQLException e) { Util.printThreadStackTrace(e);}
       // These are cleared even when close threw, so isConnected is false afterwards; user,
       // password, roleName and the table cache are kept.
       connect = null;
       dbMetaData = null;
       driverName = null;
       databaseURL = null;
     }
   }
   /**
    * Because open disables auto-commit, changes stay pending until this is called; it does nothing
    * when not connected.
    */
   public void commit() 
       throws SQLException
   {
      if (connect != null) {
        connect.commit();
      }
   }  // commit
   public void rollback() 
       throws SQLException
   {
      if (connect != null) {
        connect.rollback();
      }
   }  // rollback
   public Statement createStatement() 
       throws SQLException
   {
      // Returns null rather than throwing when not connected, so callers must check the result.
      return (connect != null)? connect.createStatement(): null;
   }  // createStatement
   public PreparedStatement prepareStatement(String sqlString) 
       throws SQLException
   {
      return (connect != null)? connect.prepareStatement(sqlString): null;
   }  // prepareStatement
   
   /**
    * Each statement must fit on one line that ends with the current separator; only such lines are
    * executed. Nothing is committed here unless the script itself contains COMMIT.
    */
   public void runSQLScript(String filename)
       throws SQLException, IOException
   {
     Statement st = null;
   
     BufferedReader in = null;
     // Starts as ";" and is replaced when the script contains a SET TERM line.
     String sep = ";";
     int sepLen = sep.length(); 
     String line;
     boolean endOfSQLStr = false;
     boolean eof = false;
     try
     {
       st = connect.createStatement();
       in = new BufferedReader(new FileReader(filename),4000);
       while (in.ready())
       {
         
         line = in.readLine();
         if (line == null) {
           eof = true;
           endOfSQLStr = true;
         }
         else {
           line = line.trim();
           if (line.endsWith(sep)) {
             // Drops the separator, e.g. "DELETE FROM T ;" becomes "DELETE FROM T".
             line = line.substring(0, line.length()-sepLen);
             line = line.trim();
             endOfSQLStr = true;
           }
         }
         
         if (endOfSQLStr) {  
           if (!line.equals("")) {
             // Changes the separator for the following lines, e.g. with ";" current, "SET TERM ^
             // ;" is stripped to "SET TERM ^", then substring(4) gives "TERM ^" and substring(5)
             // of that gives "^".
             if (line.toUpperCase().startsWith("SET ") && line.substring(4).toUpperCase().startsWith("TERM ")) {
               sep = line.substring(4).trim();
               sep = sep.substring(5).trim();
               sepLen = sep.length();
             }
             else if (line.toUpperCase().startsWith("SELECT ")) {
               // The query runs only for its side effects; its rows are not read.
               st.executeQuery(line);
             }
             else if (line.toUpperCase().startsWith("UPDATE ") ||
                 line.toUpperCase().startsWith("INSERT ") ||
                 line.toUpperCase().startsWith("DELETE "))
             {
               st.executeUpdate(line);
             }
             else if (line.trim().toUpperCase().equals("COMMIT")) {
               connect.commit(); 
             }
             else if (line.trim().toUpperCase().equals("ROLLBACK")) {
               connect.rollback(); 
             }
             else {
               // Any other statement, such as DDL, goes through the generic execute.
               st.execute(line);
             }
           }
           // Reset so the next line starts a new statement.
           endOfSQLStr = false;
         }
         if (eof) break;
       }
     }
     finally
     {
       if (in != null)
       {
         try
         {
           in.close();
         }
         catch (IOException ex) { Util.printThreadStackTrace(ex); }
       }
       // The statement is closed even when a line fails; the SQLException then propagates without
       // any rollback here.
       DBConnect.close(st);
     }     
   }   // runSQLScript
   
   /**
    * Returns a copy so callers cannot change the cache; null when not connected or when reading
    * the names failed.
    */
   public String[] getTblNames() 
   {
     String[] tables = null;
   
     if (connect != null && dbMetaData != null) {
       initTableNames();
       if (this.tables != null) tables = this.tables.clone();     
     }
     return tables;    
   }  // getTblNames
   public boolean isTableExist(String table)
   {
     if (connect != null && dbMetaData != null) initTableNames();
     // A non-negative result from Search.scan counts as found; false when the names could not be
     // read.
     return (tables == null? false: Search.scan(tables, table) >= 0); 
   }   // isTableExist
   public String getUniIndName(String table, String column)
   {
     return getUniIndName(table, new String[] {column});
   }   // getUniIndName 
   public String getUniIndName(String table, String[] columns)
   {
     return getIndName(table, columns, true);
   }
   public String getIndName(String table, String column)
   {
     return getIndName(table, new String[] {column});
   }   // getIndName 
   public String getIndName(String table, String[] columns)
   {
     return getIndName(table, columns, false);
   }   // getIndName 
   /**
    * Closes the connection if the object is collected while still connected.
    */
   protected void finalize() 
       throws Throwable
   {
     close();
     super.finalize();
   }
   
   /**
    * When a role is given both here and in the URL: if the URL has none it is passed as the
    * "roleName" property; if they are equal nothing is added; if they differ an error is shown and
    * connecting goes on with the URL's role, since open(Driver, ...) then takes the role from the
    * URL.
    */
   protected void open(String driverName, String databaseURL, String user, String password, String roleName)
        throws SQLException 
   {
     Properties properties = new Properties();

     if (user != null) properties.put("user", user);
     if (password != null) properties.put("password", password);
     if (roleName != null) {
       String roleNameFromURL = getSQLRole(databaseURL);
       
       if (roleNameFromURL == null) {
         properties.put("roleName", roleName);
       }
       else if (!roleName.equals(roleNameFromURL)) {
         Util.showError(
             "DBConnect.open(): SQL role name supplied in both, as a parameter roleName " +C.EOL+
             "and as " + URL_SQL_ROLE_NAME + " in databaseURL, and they have different values, " +
              " " + roleName + " and " + roleNameFromURL); 
       }
       
     }
     // A driver class name selects loading that class; without one, DriverManager picks a driver
     // by URL.
     if (driverName != null) open(driverName, databaseURL, properties);
     else open(databaseURL, properties);
   }   // open
   private void open(String driverName, String databaseURL, Properties properties) 
        throws SQLException 
   {
     Driver driver = null;
     
     // Null here means the class could not be loaded or did not register itself with
     // DriverManager.
     driver = loadDriver(driverName);
     if (driver == null)
       throw new IllegalArgumentException("Can not find driver " + driverName);
   
     open(driver, databaseURL, properties);
   }   // open
   private void open(String databaseURL, Properties properties) 
        throws SQLException 
   {
     Driver driver = null;
   
     driver = DriverManager.getDriver(databaseURL); 
     if (driver == null)
       throw new IllegalArgumentException(
           "Can't associate string '" + databaseURL + "' with SQL driver");
   
     open(driver, databaseURL, properties);
   }   // open
   private void open(Driver driver, String databaseURL, Properties properties) 
        throws SQLException 
   {
     Connection conn;
   
     // Per JDBC, Driver.connect returns null when the driver does not accept the URL, which leads
     // to the exception below.
     conn = driver.connect(databaseURL, properties);
     if (conn != null) {
       connect = conn;
       // Auto-commit off makes every change, including those from runSQLScript, wait for commit or
       // rollback.
       connect.setAutoCommit(false);
       user = (String)properties.get("user");
       password = (String)properties.get("password");
       Object explicitRole = properties.get("roleName");
       // An explicit role property wins; otherwise the role is taken from the URL, or null if
       // absent.
       if (explicitRole != null) roleName = (String)explicitRole;
       else roleName = getSQLRole(databaseURL);
       this.databaseURL = databaseURL;
       driverName = driver.getClass().getName();
       // Must follow setting connect, since readMetaData does nothing while connect is null.
       readMetaData();  
     }
     else  // conn == null
       throw new IllegalArgumentException("wrong driver, " + driver + ", " +
               "to connect to database " + databaseURL);
   }   //  open
   
   /**
    * Takes the last occurrence of the key, e.g. "db?sql_role_name=ADMIN&x=1" yields "ADMIN"; a key
    * after '&' is searched only if none follows '?'; returns null when the key is absent.
    */
   public static String getSQLRole(String databaseURL) {
     String sqlRoleName = null;
     int pos=-1;
     String mask = "?" + URL_SQL_ROLE_NAME + "=";
     
     pos = databaseURL.lastIndexOf(mask);
     if (pos < 0) {
       mask = "&" + URL_SQL_ROLE_NAME + "=";
       pos = databaseURL.lastIndexOf(mask);
     }    
     if (pos >= 0) {
       int startOfValue = pos+mask.length();
       int endOfValue = databaseURL.indexOf('&', startOfValue+1);
       
       if (endOfValue < 0) sqlRoleName = databaseURL.substring(startOfValue);
       else sqlRoleName = databaseURL.substring(startOfValue, endOfValue);
     } 
     return sqlRoleName;
   }
   
   /**
    * Returns a separate connection not stored in this object, or null when the driver cannot be
    * loaded or connecting fails; the loaded driver only ensures registration, DriverManager then
    * picks by URL.
    */
   protected static Connection getConnection(String driverName, String databaseURL, String user, String password) {
     Connection tmpConnect = null;
     Properties properties = null;
     
     Driver driver = loadDriver(driverName);
     if (driver != null) {
       try
       {
         properties = new Properties();
         properties.put("user", user);
         properties.put("password", password);
         // set loginTimeout
         int oldLoginTimeout = DriverManager.getLoginTimeout();
         // The login timeout is JVM-wide, so the previous value is restored in the finally block.
         DriverManager.setLoginTimeout(30); 
         try {
         tmpConnect = DriverManager.getConnection(databaseURL, properties);
         } finally {
          // restore original loginTimeout
         DriverManager.setLoginTimeout(oldLoginTimeout); 
         }
       }
       catch (SQLException ex) { System.out.println("Database is unreachable or shut down.");
          System.out.println(ex.toString()); };
     }
     return tmpConnect;
   }   // getConnection
   /**
    * Checks the already registered drivers first; otherwise Class.forName runs the driver's static
    * initializer, which by JDBC convention registers it, and the lookup is repeated. Returns null
    * if the class is missing.
    */
   private synchronized static Driver loadDriver(String driverName) {
     Driver driver = getDriver(driverName);
     
     if (driver != null) return driver;
     try
     {
       Class.forName(driverName);
       driver = getDriver(driverName);
     }
     catch (ClassNotFoundException e) {
       System.out.println("Class " + driverName + " not found in class path");
       System.out.println(e.toString());
     } 
     return driver;
   }   // loadDriver
   /**
    * Matches a registered driver by its exact fully qualified class name.
    */
   private synchronized static Driver getDriver(String driverName) {
     Driver driver;
     
     Enumeration<Driver> enumer = DriverManager.getDrivers();
     while (enumer.hasMoreElements()) {
       driver = enumer.nextElement();
       if (driver.getClass().getName().equals(driverName)) return driver;
     }
     return null;
   }   // getDriver 
   private void readMetaData() 
   {
     if (connect != null)
     {
       try
       {
         dbMetaData = connect.getMetaData();
       }
       catch (SQLException e) { Util.printThreadStackTrace(e); }
     }
   }   // readMetaData
   private void initTableNames() {
     if (tables == null) readTableNames();     
   }   // initTableNames
   /**
    * Reads the table list twice, first to count rows and size the array, then to fill it.
    */
   private void readTableNames() 
   {
     int qty = 0;
     ResultSet rs = null;
     
     try
     {
       rs = dbMetaData.getTables(null, null, null, new String[] {"TABLE"});
       while (rs.next()) {
         qty++;
       }
       rs.close();
       tables = new String[qty];
       qty = 0;
       rs = dbMetaData.getTables(null, null, null, new String[] {"TABLE"});
       while (rs.next()) {
         tables[qty] = rs.getString("TABLE_NAME");
         qty++;
      }
      rs.close();
      rs = null;
    }
    catch (SQLException e)
    {
      // Leaving the cache null lets the next lookup try again.
      tables = null;
      metaDataError(e);
    }
    finally {
      DBConnect.close(rs);
    }
   }   // readTableNames
   private void metaDataError(SQLException e) 
   {
     System.out.println("Error during reading metadata!");
     e.printStackTrace();
   }  // metaDataError
   /**
    * Walks getIndexInfo rows, where each index's columns arrive with ORDINAL_POSITION 1, 2, ... A
    * position of 1 starts a candidate; position 0 rows are never matched. The candidate survives
    * while each column equals columns[pos-1] ignoring case, and is returned when pos reaches
    * columns.length, e.g. {"A","B"} matches IX on rows (1,A),(2,B). An index whose leading columns
    * match is returned even if it has more columns.
    */
   private String getIndName(String table, String[] columns, boolean unique) {
     String indexName = null;
     
     if (dbMetaData != null && connect != null) {
       String index = null;
       int ordPos = -1;
       boolean check = false;
       ResultSet rs = null;
       
       try {
         rs = dbMetaData.getIndexInfo(null, null, table, unique, false);
         
         while (rs.next()){
           ordPos = rs.getShort("ORDINAL_POSITION");
           if (ordPos <= 1) { 
             check = false; 
             index = rs.getString("INDEX_NAME");
             if (ordPos == 1) check = true;
           }
           if (check) {
             String column = rs.getString("COLUMN_NAME").toUpperCase();
             check = column.equals(columns[ordPos -1].toUpperCase());
             if (check) {
               if (ordPos == columns.length) {
                 indexName = index;  
                 break;
               }
             }
           }    // if (check)
         }    // while
       }
       catch (SQLException e) {
         metaDataError(e); 
       }
       finally {
         DBConnect.close(rs);
       }
     }
     return indexName;
   } // getIndName
   /**
    * Null-tolerant close helpers for finally blocks; errors are printed, not thrown.
    */
   public static void close(Statement st) {
     if (st != null) {
       try {
         st.close();
       } catch (SQLException e) { e.printStackTrace(); }
     }    
   }    // close
   public static void close(ResultSet rs) {
     if (rs != null) {
       try {
         rs.close();
       } catch (SQLException e) { e.printStackTrace(); }
     }    
   }    // close
}
