/*
 * Doubly linked list node: one value plus next and prev links.
 */
package unnamed;

final class ListNode
{
    Object   value;
    ListNode next;
    ListNode prev;

    ListNode(Object value, ListNode next, ListNode prev)
    {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
