/*
 * Concatenates two lists for use as a BinaryOperator: every mode appends the second list's
 * elements onto the first and returns the first.
 */
package collect;

import java.util.List;
import java.util.function.BinaryOperator;

public final class ListMerger implements BinaryOperator {

    public final int mode;

    public ListMerger(int i) {
        this.mode = i;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        // Both branches merge the same way.
        switch (this.mode) {
            case 0:
                List list = (List) obj;
                List list2 = (List) obj2;
                // The first list is changed in place and the same reference is returned, so it
                // must be a list that supports addAll.
                list.addAll(list2);
                return list;
            default:
                List list3 = (List) obj;
                List list4 = (List) obj2;
                list3.addAll(list4);
                return list3;
        }
    }
}
