package unnamed;

/** A list node that heads a list and is never highlighted. */
public abstract class RootNode extends Entity {
}
