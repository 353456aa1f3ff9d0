package kd.bos.dataentity;

/**
 * Stand-in for the platform's three-value tuple.
 */
public class ThreeTuple<A, B, C> {

    public final A item1;

    public final B item2;

    public final C item3;

    public ThreeTuple(A item1, B item2, C item3) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
    }

    @Override
    public String toString() {
        return "(" + item1 + ", " + item2 + ", " + item3 + ")";
    }
}
