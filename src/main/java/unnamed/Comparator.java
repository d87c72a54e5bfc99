package unnamed;

/**
 * Orders two objects for TaskQueue's sort: negative, zero or positive as a sorts before, with or
 * after b. CLDC has no java.util.Comparator.
 */
interface Comparator {
    int compare(Object a, Object b);
}
