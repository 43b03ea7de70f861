package handles;

/**
 * Owns a handle; SharedHandle's constructor takes it.
 */
public interface HandleOwner {
}
