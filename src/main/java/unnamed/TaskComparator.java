/*
 * Orders tasks by ascending priority, so a lower number comes first; equal values return 0, which
 * keeps their order in TaskQueue's insertion sort.
 */
package unnamed;

final class TaskComparator
        implements Comparator {

    final public int compare(Object a, Object b) {

        ListenableTask p1 = (ListenableTask) a;
        ListenableTask p2 = (ListenableTask) b;
        int d1 = p1.priority;
        int d2 = p2.priority;
        if (d1 < d2) {
            return -1;
        } else if (d1 > d2) {
            return 1;
        } else {
            return 0;
        }
    }
}
