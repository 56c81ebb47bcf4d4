package General;

import java.util.Vector;

public class ArrVec {

    /** appends all elements of from to the end of to */
    public static void addVectorToVector(Vector<String> from, Vector<String> to) {
        for(int i=0;i<from.size();i++) to.add(from.get(i));
    }
}
