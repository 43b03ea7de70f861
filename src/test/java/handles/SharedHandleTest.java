/*
 * Checks that obtain returns the same handle before and after close, even when the two calls pass
 * different arguments.
 */
package handles;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SharedHandleTest {

    @Test
    public void obtainGivesTheOneSharedHandleThatCloseLeavesUsable() {
        SharedHandle handle = SharedHandle.obtain(true, null);
        handle.close();
        assertSame(handle, SharedHandle.obtain(false, new HandleRequest() { }));
    }
}
