package handles;

/**
 * Asks for a handle; SharedHandle.obtain takes it.
 */
public interface HandleRequest {
}
