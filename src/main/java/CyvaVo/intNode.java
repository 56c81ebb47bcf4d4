/*
 * Singly linked node of one int value; next is null at the chain's end.
 */
package CyvaVo;

class intNode {

    public int i;
    public intNode next;

    public intNode() {
        this(0);
    }

    public intNode(int newInt) {
        i = newInt;
        next = null;
    }

}
