/*
 * Immutable value that holds two objects and can be created only through of(). Equality and hash
 * code compare both fields and treat null as a value. Only the first value has a getter.
 */
package app.sdk;

public final class Pair<A, B> {
    private final A first;
    private final B second;

    private Pair(A first, B second) {
        super();
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<>(a, b);
    }

    public A getFirst() {
        return first;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // The raw cast is enough because fields are compared only through equals.
        app.sdk.Pair other = (app.sdk.Pair) obj;
        if (first == null) {
            if (other.first != null)
                return false;
        } else if (!first.equals(other.first))
            return false;
        if (second == null) {
            if (other.second != null)
                return false;
        } else if (!second.equals(other.second))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: Pair.of(null, null) hashes to 31 × (31 × 1 + 0) + 0 = 961.
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }

}
