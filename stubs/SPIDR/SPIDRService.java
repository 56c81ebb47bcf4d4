// Stand-in (stubs/): the SPIDR data service, a server that cannot be had; not the real one.
package SPIDR;

import CyvaVo.SourcesList;

import General.CommonConst;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the SPIDR data service, which cannot be had: a small HTTP service on this machine
 * that serves the scalings of a directory (any format SourcesList reads) the way
 * CyvaVo.SPIDRConnect asks for them:
 *   /spidr/list?station=URSI&from=yyyyMMddHHmmss&to=yyyyMMddHHmmss  the times, one a line;
 *   /spidr/scaling?station=URSI&time=yyyyMMddHHmmss                 that scaling as an SAO record.
 * Start: java -cp "target/classes:target/lib/*" SPIDR.SPIDRService <dir> <port> [<share dir>]
 */
public class SPIDRService {

    private HttpServer server;
    private SourcesList sl;
    private File temp;

    public SPIDRService(String dir, int port) throws Exception{
        sl = new SourcesList("SPIDR");
        sl.readDir(dir, null, true);
        temp = File.createTempFile("spidr", ".sao");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/spidr/list", new HttpHandler(){
            public void handle(HttpExchange ex) throws IOException{
                answer(ex, true);
            }
        });
        server.createContext("/spidr/scaling", new HttpHandler(){
            public void handle(HttpExchange ex) throws IOException{
                answer(ex, false);
            }
        });
        server.start();
    }

    public int getPort(){
        return server.getAddress().getPort();
    }

    public void stop(){
        server.stop(0);
        temp.delete();
    }

    private synchronized void answer(HttpExchange ex, boolean list) throws IOException{
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String[] parts = query == null ? new String[0] : query.split("&");
        for (int i=0; i<parts.length; i++){
            int p = parts[i].indexOf('=');
            if (p > 0)
                q.put(parts[i].substring(0, p), URLDecoder.decode(parts[i].substring(p + 1), "UTF-8"));
        }
        byte[] body = null;
        try{
            if (q.containsKey("station") && q.get("station").trim().equalsIgnoreCase(sl.getUrsiCode().trim())){
                StringBuffer sb = new StringBuffer();
                for (int i=0; i<sl.totalRecords(); i++){
                    if (!sl.isScaling(i))
                        continue;
                    String t = sl.getRecordTime(i).toFormatUT("yyyyMMddHHmmss");
                    if (list && t.compareTo(q.get("from")) >= 0 && t.compareTo(q.get("to")) <= 0)
                        sb.append(sl.getRecordTime(i).toFormatUT("yyyy-MM-dd HH:mm:ss")).append('\n');
                    if (!list && t.equals(q.get("time"))){
                        sl.readRecord(i, SourcesList.READ_SCALING_ONLY);
                        sl.writeTemporarySAORecord(temp.getPath());
                        body = Files.readAllBytes(temp.toPath());
                    }
                }
                if (list)
                    body = sb.toString().getBytes("ISO-8859-1");
            }
        } catch (Exception e){
            body = null;
            e.printStackTrace();
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null){
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception{
        if (args.length > 2)
            CommonConst.setShareResourcesDir(args[2]);
        SPIDRService s = new SPIDRService(args[0], Integer.parseInt(args[1]));
        System.out.println("SPIDR stand-in serves " + args[0] + " at http://localhost:" + s.getPort() + "/spidr");
    }
}
