package unnamed;

/**
 * Base class for items that can receive image data.
 */
public abstract class BinaryItem extends Entity
{
	/**
	 * Sets the image which is decoded from the given byte array.
	 */
	public void setImage(byte[] data) {}

}
