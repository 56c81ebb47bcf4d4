package CyvaVo;

import General.TimeScale;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * Client of the SPIDR data service. The service answers over HTTP at the address of the setting
 * "spidr.url" (system property; SAOX_Frame takes it from PeltaTo.ini):
 *   <url>/list?<query>  one UT time "yyyy-MM-dd HH:mm:ss" a line, the scalings that match;
 *   <url>/scaling?station=<ursi>&time=<yyyyMMddHHmmss>  the SAO record of that time.
 */
public class SPIDRConnect {

    public static final String DEFAULT_URL = "http://localhost:8765/spidr";

    private static String url = System.getProperty("spidr.url", DEFAULT_URL);

    public static void setUrl(String value){
        url = value;
    }

    public static String getUrl(){
        return url;
    }

    /** the times of the scalings matching the query, as a result set of one TIMESTAMP column */
    public static ResultSet executeQuery(String query) throws SQLException{
        try{
            HttpURLConnection c = open("/list?" + query);
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
            CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
            RowSetMetaDataImpl md = new RowSetMetaDataImpl();
            md.setColumnCount(1);
            md.setColumnName(1, "TimeUT");
            md.setColumnType(1, Types.TIMESTAMP);
            rs.setMetaData(md);
            try{
                String line;
                while ((line = in.readLine()) != null){
                    line = line.trim();
                    if (line.length() == 0)
                        continue;
                    rs.moveToInsertRow();
                    rs.updateTimestamp(1, new Timestamp(new TimeScale(line).getTimeInMillis()));
                    rs.insertRow();
                    rs.moveToCurrentRow();
                }
            } finally {
                in.close();
            }
            rs.beforeFirst();
            return rs;
        } catch (IOException e){
            throw new SQLException("SPIDR service " + url + ": " + e, e);
        }
    }

    /** writes the SAO scaling of a station and time to out, returns its length */
    public static long fetchScaling(String ursi, TimeScale ts, OutputStream out) throws IOException{
        HttpURLConnection c = open("/scaling?station=" + ursi.trim() + "&time=" + ts.toFormatUT("yyyyMMddHHmmss"));
        InputStream in = c.getInputStream();
        long n = 0;
        try{
            byte[] buf = new byte[4096];
            int k;
            while ((k = in.read(buf)) > 0){
                out.write(buf, 0, k);
                n += k;
            }
        } finally {
            in.close();
        }
        return n;
    }

    private static HttpURLConnection open(String path) throws IOException{
        HttpURLConnection c = (HttpURLConnection)new URL(url + path.replace(" ", "%20")).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + c.getResponseCode() + " " + c.getResponseMessage() + " for " + path);
        return c;
    }
}
