/*
 * A doubly linked ring of GameObject items built around a sentinel header node whose item is null,
 * so an empty list is just the header linked to itself. Appends link new nodes just before the
 * header, positional lookups walk from whichever end is nearer, and a separate cursor walks the
 * ring one node per next() call. Call resetCursor before walking, because the cursor node made in
 * the constructor is never part of the ring. When the cursor wraps onto the header, next() yields
 * the header's null item, which gives callers an end marker.
 */
package unnamed;

public final class CircularList {
    /**
     * Sentinel node: header.next is the first item and header.prev the last, so inserts and
     * removals need no empty-list special case.
     */
    private ListNode2 header;
    private int       size;
    private ListNode2 cursor;

    public CircularList() {
        this.header = new ListNode2(null, null, null);
        this.size = 0;
        this.cursor = new ListNode2(null, null, null);
        this.header.next = this.header.prev = this.header;
        this.resetCursor();
    }

    /**
     * On an empty list header.next is the header itself, so this returns the header's null item
     * rather than throwing.
     */
    public final GameObject getFirst() {
        return this.header.next.item;
    }

    public final void addLast(GameObject item) {
        this.insertBefore(item, this.header);
    }

    public final int getSize() {
        return this.size;
    }

    public final void pushBack(GameObject item) {
        this.insertBefore(item, this.header);
    }

    public final void clear() {
        this.header.next = this.header.prev = this.header;
        this.size = 0;
    }

    public final GameObject get(int index) {
        if (index >= 0 && index < this.size) {
            ListNode2 node = this.header;
            // Picks the shorter walk; with size 5, index 1 goes forward two steps from the header,
            // while index 3 goes backward 5 - 3 = 2 steps (last node, then index 3).
            if (index < this.size >> 1) {
                for (int i = 0; i <= index; i++) {
                    node = node.next;
                }
            }
            else {
                for (int i = this.size; i > index; i--) {
                    node = node.prev;
                }
            }
            return node.item;
        }
        throw new IndexOutOfBoundsException("Index: " + index + ", " + "Size: " + this.size);
    }

    public final int indexOf(GameObject object) {
        int index = 0;
        if (object == null) {
            // A null argument is matched by identity against null items, since calling equals on
            // it is impossible.
            for (ListNode2 node = this.header.next; node != this.header; node = node.next) {
                if (node.item == null) {
                    return index;
                }
                ++index;
            }
        }
        else {
            for (ListNode2 node = this.header.next; node != this.header; node = node.next) {
                if (object.equals(node.item)) {
                    return index;
                }
                ++index;
            }
        }
        return -1;
    }

    /**
     * Links the new node between successor.prev and successor and counts it; passing the header
     * appends at the tail.
     */
    private ListNode2 insertBefore(GameObject item, ListNode2 successor) {
        ListNode2 listNode2;
        (listNode2 = new ListNode2(item, successor, successor.prev)).prev.next = listNode2;
        listNode2.next.prev = listNode2;
        ++this.size;
        return listNode2;
    }

    public final GameObject next() {
        this.cursor = this.cursor.next;
        return this.cursor.item;
    }

    // Inserts the item just before the cursor node
    public final void pushFront(GameObject item) {
        ListNode2 listNode2;
        (listNode2 = new ListNode2(item, this.cursor, this.cursor.prev)).prev.next = listNode2;
        listNode2.next.prev = listNode2;
        ++this.size;
    }

    public final void resetCursor() {
        this.cursor = this.header.next;
    }

    /**
     * The unlinked node keeps its own next and prev links and stays the cursor, so the following
     * next() call still reaches its old successor; this is what makes removal during a cursor walk
     * work.
     */
    public final void removeCursor() {
        this.cursor.prev.next = this.cursor.next;
        this.cursor.next.prev = this.cursor.prev;
        --this.size;
    }
}
