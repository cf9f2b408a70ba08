/*
 * Doubly linked list over nodes that carry their own links. head, tail and count change only
 * through add, remove and clear, which also rewrite the nodes' neighbor pointers.
 */
package unnamed;

public final class LinkedChain {
	private ChainNode head;
	private ChainNode tail;
	private int count;

	public final ChainNode getHead() {
		return head;
	}

	public final ChainNode getTail() {
		return tail;
	}

	public final void add(ChainNode node) {
		// A null node is ignored.
		if (node != null) {
			if (head == null) {
				tail = node;
				head = tail;
				node.setPrev(null);
				count = 1;
			} else {
				node.setPrev(tail);
				tail.setNext(node);
				tail = node;
				count++;
			}

			// The appended node is the new tail in both branches, so its next link is cleared.
			node.setNext(null);
		}
	}

	public final void remove(ChainNode node) {
		// Finds the node by identity with a linear scan; a node not in the chain leaves every
		// field unchanged.
		for (ChainNode n = head; n != null; n = n.getNext()) {

			if (n == node) {
				if (n == head) {
					head = n.getNext();
				}
				if (n == tail) {
					tail = n.getPrev();
				}
				if (n.getPrev() != null) {
					n.getPrev().setNext(n.getNext());
				}
				if (n.getNext() != null) {
					n.getNext().setPrev(n.getPrev());
					n.setNext(null);
				}
				n.setPrev(null);
				count -= 1;
				return;
			}
		}
	}

	public final void clear() {
		for (ChainNode n = head; n != null; n = n.getNext()) {
			n.setPrev(null);
		}
		head = tail = null;
		count = 0;
	}
}
