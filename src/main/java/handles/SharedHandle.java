/*
 * Closeable whose obtain ignores both arguments and returns the same single static instance to
 * every caller; its constructor and close do nothing.
 */
package handles;

import java.io.Closeable;

public final class SharedHandle implements Closeable {

    private static final SharedHandle shared =
            new SharedHandle(false, null);

    private SharedHandle(boolean owned, HandleOwner owner) { }

    @Override
    public final void close() { }

    public static SharedHandle obtain(boolean handleOnly, HandleRequest requester) {
        return shared;
    }
}
