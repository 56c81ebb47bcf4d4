/*
 * Serializable value holder for a schedule-start-time entry, in which MIN_VALUE sentinels mark
 * fields not yet set.
 */
package IxreDor.Data.SST;

import java.io.Serializable;

public class SSTPar implements Cloneable, Serializable {

    private static final long serialVersionUID = -368983522251346601L;
    public int scheduleNumber = Integer.MIN_VALUE;
    public long startTime_ms = Long.MIN_VALUE;
    public AbstractSSTExtPar extPar = null;


    public Object clone() {
        SSTPar par = null;
        try {
            // The shallow copy shares extPar, so it is cloned separately; if cloning fails, the
            // error is printed and null is returned.
            par = (SSTPar) super.clone();
            if (extPar != null)
                par.extPar = (AbstractSSTExtPar)extPar.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return (par);
    }

    /**
     * Filled needs both the number and the time; extPar is not required.
     */
    public boolean isFilled() {
        if( (scheduleNumber != Integer.MIN_VALUE) &&
            (startTime_ms != Long.MIN_VALUE) ) return true; else return false;
    }

}
