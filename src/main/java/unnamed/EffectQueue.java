/*
 * A circular doubly linked list built around one sentinel node, with deque operations at both
 * ends, index access and a single cursor for walking and removing during a pass. insertBefore,
 * unlink and removeCursor keep size in step with the links. The sentinel's null value is what the
 * peeks and next return at the boundary.
 */
package unnamed;

public final class EffectQueue {
    /**
     * Its next is the first element and its prev is the last; on an empty list both point back to
     * itself.
     */
    private ListNode sentinel;
    private int size;
    private ListNode cursor;

    public EffectQueue() {
        this.sentinel = new ListNode(null, null, null);
        this.size = 0;
        this.cursor = new ListNode(null, null, null);
        this.sentinel.next = this.sentinel.prev = this.sentinel;
        this.resetCursor();
    }

    /**
     * On an empty list this reads the sentinel's value, null, so a null result cannot tell an
     * empty list from a stored null.
     */
    public final Object peekFirst() {
        return this.sentinel.next.value;
    }

    public final Object peekLast() {
        return this.sentinel.prev.value;
    }

    public final Object pollFirst() {
        if (this.size == 0) {
            return null;
        }
        Object object = this.sentinel.next.value;
        this.unlink(this.sentinel.next);
        return object;
    }

    public final Object pollLast() {
        if (this.size == 0) {
            return null;
        }
        Object object = this.sentinel.prev.value;
        this.unlink(this.sentinel.prev);
        return object;
    }

    public final void addFirst(Object object) {
        this.insertBefore(object, this.sentinel.next);
    }

    public final int getSize() {
        return this.size;
    }

    public final void addLast(Object object) {
        this.insertBefore(object, this.sentinel);
    }

    public final void clear() {
        this.sentinel.next = this.sentinel.prev = this.sentinel;
        this.size = 0;
    }

    public final Object getAt(int n) {
        return this.nodeAt(n).value;
    }

    public final void setAt(int n, Object object) {
        // Inserts rather than replaces: the new value takes index n and later elements shift up,
        // while n equal to size appends.
        this.insertBefore(object, n == this.size ? this.sentinel : this.nodeAt(n));
    }

    public final Object removeAt(int n) {
        ListNode listNode = this.nodeAt(n);
        this.unlink(listNode);
        return listNode.value;
    }

    private ListNode nodeAt(int n) {
        if (n < 0 || n >= this.size) {
            throw new IndexOutOfBoundsException(new StringBuffer().append("Index: ").append(n).append(", Size: ").append(this.size).toString());
        }
        ListNode listNode = this.sentinel;
        // Walks from the nearer end: with size 10 and n 7, 7 is not below 5, so three prev steps
        // from the sentinel pass indices 9, 8 and 7.
        if (n < this.size >> 1) {
            for (int i = 0; i <= n; i++) {
                listNode = listNode.next;
            }
        } else {
            for (int i = this.size; i > n; i--) {
                listNode = listNode.prev;
            }
        }
        return listNode;
    }

    private ListNode insertBefore(Object object, ListNode listNode) {
        // The new node gets the target as next and the target's old prev as prev; the two
        // following lines repoint those neighbours at it.
        ListNode listNode2 = new ListNode(object, listNode, listNode.prev);
        listNode2.prev.next = listNode2;
        listNode2.next.prev = listNode2;
        ++this.size;
        return listNode2;
    }

    private void unlink(ListNode listNode) {
        listNode.prev.next = listNode.next;
        listNode.next.prev = listNode.prev;
        --this.size;
    }

    /**
     * Advances one node and returns its value; landing on the sentinel returns null, and a further
     * call carries on from the first element.
     */
    public final Object next() {
        this.cursor = this.cursor.next;
        return this.cursor.value;
    }

    /**
     * Unlinks the cursor's node but leaves the cursor on it, so the following next still follows
     * that node's old next link to the element after it.
     */
    public final void removeCursor() {
        ListNode listNode = this.cursor.prev;
        listNode.next = this.cursor.next;
        this.cursor.next.prev = listNode;
        --this.size;
    }

    public final void resetCursor() {
        this.cursor = this.sentinel.next;
    }
}
