/*
 * Doubly linked node contract: each node reads and sets both neighbors.
 */
package unnamed;

public interface ChainNode {
	public ChainNode getNext();

	public void setNext(ChainNode node);

	public ChainNode getPrev();

	public void setPrev(ChainNode node);
}
