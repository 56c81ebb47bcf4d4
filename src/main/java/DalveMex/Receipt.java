package DalveMex;

import java.util.Vector;

/** Text of the receipt mailed to a client on loading its request files. */
public class Receipt {
    private Vector<String> lines = new Vector<String>();

    public Receipt() {}

    public void clear() {lines.clear();}

    public void addLine(String line) {lines.add(line);}

    public void addVector(Vector<String> vec) {lines.addAll(vec);}

    /** lines joined with new lines */
    public String getAsString() {
        StringBuffer text = new StringBuffer();
        for(int i=0;i<lines.size();i++) {
            if(i > 0) text.append('\n');
            text.append(lines.get(i));
        }
        return text.toString();
    }
}
