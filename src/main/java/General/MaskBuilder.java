package General;

import java.util.Vector;

/**
 * Builds file name masks. A date mask is a SimpleDateFormat date pattern followed by literal
 * text, in which a bracketed list gives alternatives: "yyyyMMddHHmmss.[REQ,req]" stands for
 * "yyyyMMddHHmmss.REQ" and "yyyyMMddHHmmss.req".
 */
public class MaskBuilder {

    /** @return one SimpleDateFormat pattern per alternative, the literal part quoted */
    public static String[] dateByMask(String mask) {
        int i = 0;
        while(i<mask.length() && Character.isLetter(mask.charAt(i))) i++;
        String datePattern = mask.substring(0, i);
        Vector<String> literals = new Vector<String>();
        literals.add("");
        while(i<mask.length()) {
            char c = mask.charAt(i);
            int close = mask.indexOf(']', i);
            if(c == '[' && close > i) {
                String[] alts = mask.substring(i+1, close).split(",");
                Vector<String> next = new Vector<String>();
                for(int l=0;l<literals.size();l++)
                    for(int a=0;a<alts.length;a++) next.add(literals.get(l) + alts[a].trim());
                literals = next;
                i = close+1;
            } else {
                for(int l=0;l<literals.size();l++) literals.set(l, literals.get(l) + c);
                i++;
            }
        }
        String[] patterns = new String[literals.size()];
        for(int l=0;l<patterns.length;l++) {
            String lit = literals.get(l);
            patterns[l] = lit.length() == 0 ? datePattern : datePattern + "'" + lit.replace("'", "''") + "'";
        }
        return patterns;
    }
}
