/*
 * Doubly linked list node that holds one GameObject and links to its neighbours in both
 * directions.
 */
package unnamed;

final class ListNode2 {
  GameObject item;
  ListNode2 next;
  ListNode2 prev;

  ListNode2(GameObject item, ListNode2 next, ListNode2 prev) {
    this.item = item;
    this.next = next;
    this.prev = prev;
  }
}
