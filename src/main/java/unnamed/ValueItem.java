package unnamed;

/**
 * Base class for items that carry a value.
 */
public abstract class ValueItem extends Entity 
{
	/**
	 * Returns the item value (if any).
	 */
	public abstract String getValue();
}
