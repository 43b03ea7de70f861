package c5;

import java.util.Collections;
import java.util.List;

final class t_2 {

    /**
     * The one shared empty list.
     */
    static final List a = Collections.emptyList();
}
