/*
 * Last-in-first-out int stack kept as an intNode chain whose top is the newest value.
 */
package CyvaVo;

class intStack {

    public intNode top;

    public int peek() {
        if (top != null) {
            return top.i;
        } else {
            // An empty stack returns -99, which cannot be told apart from a pushed -99.
            return -99;
        }
    }

    public int pop() {
        if (top != null) {
            int temp = top.i;
            top = top.next;
            return temp;
        } else {
            return -99;
        }
    }

    public void push(int number) {
        intNode temp = new intNode(number);
        // Link to the old top before moving top, or the rest of the chain is lost.
        temp.next = top;
        top = temp;
    }

    public void dump() {
        intNode temp = top;
        while (temp != null) {
            System.out.print(temp.i);
            temp = temp.next;
        }
    }


}
