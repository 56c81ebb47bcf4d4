/*
 * Writes and reads SAO-XML scaling records, one SAORecord per scaling inside an SAORecordList
 * root. A file is produced by calling startFile, then saveOneRecord for each scaling, then
 * finishFile. saveOneRecord builds the whole record in a StringBuffer and writes it in one call.
 * read takes raw bytes from the file pointer until the end tag appears, parses only that record
 * with a DOM parser and fills sl.SC; mode 0 stops after time and station. Values are formatted
 * with SaoFile.f, so characteristics and trace points get three decimals, as in SAO text records.
 */
package CyvaVo;

import General.FileRW;
import General.StrDecoder;
import General.TimeScale;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SAO-XML scaling files: &lt;SAORecordList&gt; holding one &lt;SAORecord&gt; per scaling:
 * <pre>
 * &lt;SAORecord FormatVersion="5.0" StartTimeUTC="yyyy.MM.dd HH:mm:ss.SSS" URSICode=".." SID=".." Confidence=".."&gt;
 *  &lt;Dimensions sF eF iF sH eH iH emptyHeights FFS PulseWidth PGH(0/1)/&gt;
 *  &lt;Scaler Type="auto|manual" Name=".."/&gt;
 *  &lt;CharacteristicList&gt;&lt;URSI ID="0..48" Name Val Flag QL DL/&gt;...&lt;/CharacteristicList&gt;
 *  &lt;TraceList&gt;&lt;Trace Layer="F2|F1|E|Es|Ea" Num=".."&gt;
 *    &lt;FrequencyList/&gt; &lt;RangeList/&gt; &lt;AmplitudeList/&gt; &lt;DopplerList/&gt; &lt;PGHList/&gt;  (space separated values)
 *  &lt;/Trace&gt;...&lt;/TraceList&gt;
 *  &lt;ProfileList&gt;&lt;Layer Coef="fStart fEnd c0 c1 c2 c3"/&gt;...&lt;/ProfileList&gt;
 *  &lt;ArtistFlags&gt;..&lt;/ArtistFlags&gt;
 * &lt;/SAORecord&gt;
 * </pre>
 * Dimensions, Scaler, the lists, ArtistFlags and the Flag, QL, DL and Confidence attributes may be left out.
 */
public class SaoXmlFile {
    /**
     * The end tag is also the record delimiter: read searches the raw bytes for it, and esc turns
     * every '<' in attribute values into &lt;, so the literal cannot appear inside a record's
     * attributes.
     */
    private static final String END = "</SAORecord>";

    public static void startFile(FileRW fout) throws IOException {
        // The declared ISO-8859-1 matches how read decodes the bytes and re-encodes them for the
        // parser.
        fout.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<SAORecordList>\n");
    }

    public static void finishFile(FileRW fout) throws IOException {
        fout.write("</SAORecordList>\n");
    }

    private static String esc(String s) {
        // '&' has to be replaced first; otherwise the entities made by the later replacements
        // would be escaped again, e.g. "<" would become "&lt;" and then "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String attr(String name, Object value) {
        // String.valueOf lets numbers, booleans and StringBuffers (the profile coefficients) be
        // written the same way as strings.
        return " " + name + "=\"" + esc(String.valueOf(value)) + "\"";
    }

    /** Writes the scaling in memory of sl as one SAORecord at the pointer of fout */
    public void saveOneRecord(SourcesList sl, FileRW fout) throws IOException {
        Scalings SC = sl.SC;
        DataPassport dp = SC.DP;
        StringBuffer sb = new StringBuffer();
        sb.append("<SAORecord").append(attr("FormatVersion", "5.0"))
            .append(attr("StartTimeUTC", dp.ts.toFormatUT("yyyy.MM.dd HH:mm:ss.SSS")))
            .append(attr("URSICode", dp.station.getLoc().ursi == null ? "" : dp.station.getLoc().ursi.trim()))
            .append(attr("SID", dp.station.getSID())).append(attr("Confidence", SC.getConfidenceScore())).append(">\n");
        sb.append("<Dimensions").append(attr("sF", dp.dim.sFreq)).append(attr("eF", dp.dim.eFreq)).append(attr("iF", dp.dim.iFreq))
            .append(attr("sH", dp.dim.sHeight)).append(attr("eH", dp.dim.eHeight)).append(attr("iH", dp.dim.iHeight))
            .append(attr("emptyHeights", dp.dim.emptyHeights)).append(attr("FFS", dp.sp.ffs))
            .append(attr("PulseWidth", dp.sp.pulse_width)).append(attr("PGH", dp.sp.pgh_available ? 1 : 0)).append("/>\n");
        sb.append("<Scaler").append(attr("Type", SC.scalerManual ? "manual" : "auto"))
            .append(attr("Name", SC.scalerName == null ? "" : SC.scalerName.trim())).append("/>\n");
        sb.append("<CharacteristicList>\n");
        // All NCH characteristics are written; charAt(i) needs qual_letter and desc_letter to be
        // at least NCH characters long, as clearScaling makes them.
        for (int i = 0; i < Scalings.NCH; i++) {
            sb.append("<URSI").append(attr("ID", i)).append(attr("Name", CH.NAME[i])).append(attr("Val", SaoFile.f(SC.get(i))))
                .append(attr("Flag", SC.status_flag[i])).append(attr("QL", "" + SC.qual_letter.charAt(i)))
                .append(attr("DL", "" + SC.desc_letter.charAt(i))).append("/>\n");
        }
        sb.append("</CharacteristicList>\n<TraceList>\n");
        for (int l = 0; l < Scalings.LAYER_GROUP.length; l++) {
            int[] p = SC.tracePixels(l);
            // A layer with no points gets no Trace element at all; read then leaves that layer
            // untouched.
            if (p.length == 0) continue;
            StringBuffer f = new StringBuffer(), h = new StringBuffer(), a = new StringBuffer(), d = new StringBuffer(), g = new StringBuffer();
            for (int i = 0; i < p.length; i++) {
                // The five lists get one value per point in the same order, so read can pair them
                // by position.
                String sp = i > 0 ? " " : "";
                // The frequency is derived from the pixel through the passport, so reading it back
                // maps to the same pixel only if the passport grid is the same.
                f.append(sp).append(SaoFile.f(dp.pixels_to_freq(p[i])));
                h.append(sp).append(SaoFile.f(SC.heights(l)[p[i]]));
                a.append(sp).append(SC.amplitudes(l)[p[i]]);
                d.append(sp).append(SC.dopplers(l)[p[i]]);
                g.append(sp).append(SaoFile.f(SC.pghs(l)[p[i]]));
            }
            sb.append("<Trace").append(attr("Layer", Scalings.LAYER_NAME[l])).append(attr("Num", p.length)).append(">\n")
                .append("<FrequencyList>").append(f).append("</FrequencyList>\n")
                .append("<RangeList>").append(h).append("</RangeList>\n")
                .append("<AmplitudeList>").append(a).append("</AmplitudeList>\n")
                .append("<DopplerList>").append(d).append("</DopplerList>\n")
                .append("<PGHList>").append(g).append("</PGHList>\n</Trace>\n");
        }
        sb.append("</TraceList>\n<ProfileList>\n");
        for (int i = 0; i < SC.th.coefs.length; i++) {
            StringBuffer c = new StringBuffer();
            for (int j = 0; j < SC.th.coefs[i].length; j++) c.append(j > 0 ? " " : "").append(SC.th.coefs[i][j]);
            sb.append("<Layer").append(attr("Coef", c)).append("/>\n");
        }
        sb.append("</ProfileList>\n<ArtistFlags>");
        // Flags are joined by single spaces; with no flags the element is empty, and read turns
        // that back into a zero-length array.
        for (int i = 0; i < SC.artistFlags.length; i++) sb.append(i > 0 ? " " : "").append(SC.artistFlags[i]);
        sb.append("</ArtistFlags>\n").append(END).append('\n');
        fout.write(sb.toString());
    }

    /**
     * Reads the SAORecord at the pointer of fin (up to its end tag, or "length" bytes when it is
     * positive) into sl.SC: mode 0 the passport only, mode 1 everything. fin is left after the
     * end tag and its line end. Returns 0, or 3 for a bad record.
     */
    public static int read(SourcesList sl, FileRW fin, int mode, int length) throws IOException, BadPrefaceException, BadUddException {
        // The start offset lets fin be repositioned exactly after the end tag, whatever extra
        // bytes the 4096-byte chunks pulled in.
        long start = fin.getFilePointer();
        StringBuffer sb = new StringBuffer();
        byte[] buf = new byte[4096];
        int end = -1, n;
        // With a positive length, each read asks only for the bytes still allowed; ISO-8859-1
        // decoding gives one char per byte, so sb.length() counts the bytes read so far.
        while (end < 0 && (n = fin.read(buf, 0, length > 0 ? Math.min(buf.length, length - sb.length()) : buf.length)) > 0) {
            sb.append(StrDecoder.runISO_8859_1(buf, 0, n));
            // The search starts END.length() before the new chunk, so a tag split across two
            // chunks is still found: after a second 4096-byte chunk it starts at 8192 - 4096 - 12
            // = 4084.
            end = sb.indexOf(END, Math.max(0, sb.length() - n - END.length()));
        }
        // No end tag before the data ran out (or before length bytes) counts as a bad record.
        if (end < 0) return 3;
        fin.seek(start + end + END.length());
        // When length ends exactly at the end tag, the line end lies outside the record and is
        // left unread; otherwise one byte is read and, if it is not '\n', the pointer is put back.
        if (length <= 0 || length > end + END.length()) {
            // the line end written after the record belongs to it
            if (fin.read() != '\n') fin.seek(start + end + END.length());
        }
        Element r;
        try {
            // Only the text up to and including the end tag is parsed; bytes read past it are
            // dropped. Any parser failure gives 3.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new ByteArrayInputStream(sb.substring(0, end + END.length()).getBytes("ISO-8859-1")));
            r = doc.getDocumentElement();
        }
        catch (Exception ex) {
            return 3;
        }
        Scalings SC = sl.SC;
        try {
            // NumberFormatException from parseInt is an IllegalArgumentException, so a bad SID is
            // reported as BadPrefaceException instead of a return of 3.
            SC.DP.ts = new TimeScale(r.getAttribute("StartTimeUTC"));
            SC.DP.setStation(Integer.parseInt(r.getAttribute("SID")), r.getAttribute("URSICode"));
        }
        catch (IllegalArgumentException ex) {
            throw new BadPrefaceException("Bad SAORecord header: " + ex.getMessage());
        }
        // In mode 0 the rest of SC is left as it was.
        if (mode != 1) return 0;
        try {
            if (r.hasAttribute("Confidence")) SC.setConfidenceScore(Integer.parseInt(r.getAttribute("Confidence")));
            Element dim = first(r, "Dimensions");
            // The dimensions are only taken when the passport has none yet and iF is positive, so
            // frequencies are otherwise mapped onto the grid the passport already holds.
            if (dim != null && !SC.DP.dim.anyDataAvailable() && d(dim, "iF") > 0) {
                SC.DP.dim.set(d(dim, "sF"), d(dim, "eF"), d(dim, "iF"), d(dim, "sH"), d(dim, "eH"), d(dim, "iH"));
                SC.DP.dim.emptyHeights = d(dim, "emptyHeights");
                SC.DP.sp.ffs = d(dim, "FFS");
                SC.DP.sp.pulse_width = d(dim, "PulseWidth");
                SC.DP.sp.pgh_available = "1".equals(dim.getAttribute("PGH"));
            }
            Element sc = first(r, "Scaler");
            if (sc != null) {
                SC.scalerManual = "manual".equals(sc.getAttribute("Type"));
                SC.scalerName = sc.getAttribute("Name");
            }
            NodeList ch = r.getElementsByTagName("URSI");
            // Starting from the current letters keeps the letters of characteristics that the
            // record leaves out; a missing QL or DL becomes a space.
            char[] ql = SC.qual_letter.toCharArray(), dl = SC.desc_letter.toCharArray();
            for (int i = 0; i < ch.getLength(); i++) {
                Element e = (Element) ch.item(i);
                // ID indexes the value, flag and letter arrays; an ID outside 0..NCH-1 throws, and
                // the catch below turns that into 3.
                int id = Integer.parseInt(e.getAttribute("ID"));
                SC.set(id, d(e, "Val"), e.hasAttribute("Flag") ? Integer.parseInt(e.getAttribute("Flag")) : 0);
                ql[id] = e.getAttribute("QL").length() > 0 ? e.getAttribute("QL").charAt(0) : ' ';
                dl[id] = e.getAttribute("DL").length() > 0 ? e.getAttribute("DL").charAt(0) : ' ';
            }
            SC.qual_letter = new String(ql);
            SC.desc_letter = new String(dl);
            NodeList tr = r.getElementsByTagName("Trace");
            for (int i = 0; i < tr.getLength(); i++) {
                Element e = (Element) tr.item(i);
                int layer = 0;
                while (!Scalings.LAYER_NAME[layer].equals(e.getAttribute("Layer"))) layer++;
                String[] f = list(e, "FrequencyList"), h = list(e, "RangeList"), a = list(e, "AmplitudeList"),
                    dp = list(e, "DopplerList"), g = list(e, "PGHList");
                // The frequency list sets the point count; a shorter companion list or a missing
                // list element throws and gives 3.
                for (int k = 0; k < f.length; k++) {
                    SC.setTracePoint(layer, Double.parseDouble(f[k]), Double.parseDouble(h[k]), Integer.parseInt(a[k]),
                        Integer.parseInt(dp[k]), Double.parseDouble(g[k]));
                }
            }
            // Trace elements carry Layer only as an attribute, so this tag search finds just the
            // profile entries; each row keeps as many coefficients as its text holds.
            NodeList pl = r.getElementsByTagName("Layer");
            SC.th.coefs = new double[pl.getLength()][];
            for (int i = 0; i < pl.getLength(); i++) {
                String[] c = ((Element) pl.item(i)).getAttribute("Coef").trim().split("\\s+");
                SC.th.coefs[i] = new double[c.length];
                for (int j = 0; j < c.length; j++) SC.th.coefs[i][j] = Double.parseDouble(c[j]);
            }
            // Splitting empty text yields {""}; an empty first entry therefore means no flags,
            // e.g. "" gives 0 flags and "3 5" gives 2.
            String[] af = first(r, "ArtistFlags") == null ? new String[] {""}
                : first(r, "ArtistFlags").getTextContent().trim().split("\\s+");
            SC.artistFlags = new int[af[0].length() == 0 ? 0 : af.length];
            for (int i = 0; i < SC.artistFlags.length; i++) SC.artistFlags[i] = Integer.parseInt(af[i]);
        }
        catch (RuntimeException ex) {
            return 3;
        }
        // Recounts the trace groups from the points just set.
        SC.resetHowMany();
        return 0;
    }

    private static Element first(Element r, String tag) {
        // Returns null when the tag is absent, because item(0) of an empty list is null.
        return (Element) r.getElementsByTagName(tag).item(0);
    }

    private static double d(Element e, String name) {
        return Double.parseDouble(e.getAttribute(name));
    }

    private static String[] list(Element e, String tag) {
        String s = first(e, tag).getTextContent().trim();
        // Empty text gives an empty array instead of split's single empty string.
        return s.length() == 0 ? new String[0] : s.split("\\s+");
    }
}
