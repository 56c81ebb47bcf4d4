/*
 * Hands out a DIDBSAOParamCats's categories one at a time, walking an index from 0 up to its
 * getQty() and fetching each one with getByIndex.
 */
package CyvaVo;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks the SAO parameter categories loaded by DIDBSAOParamCats, in Ident order.
 */
public class DIDBSAOParamCatsEnumeration implements Enumeration<SAOParamCat> {
    private DIDBSAOParamCats cats;
    private int index = 0;

    public DIDBSAOParamCatsEnumeration(DIDBSAOParamCats cats) {
        this.cats = cats;
    }

    public boolean hasMoreElements() {
        // getQty is read on every call, so the walk follows any change in the count.
        return index < cats.getQty();
    }

    public SAOParamCat nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        // The post-increment moves the index on only after the fetch.
        return cats.getByIndex(index++);
    }
}
