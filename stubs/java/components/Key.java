// Stand-in for Firebase components (CycleDetector's Dep key): an interface and whether it is a set.
package components;

public final class Key {

    public final Class<?> anInterface;
    public final boolean set;

    public Key(Class<?> anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Key)) {
            return false;
        }
        Key that = (Key) obj;
        return anInterface.equals(that.anInterface) && set == that.set;
    }

    @Override
    public int hashCode() {
        return (anInterface.hashCode() ^ 1000003) * 1000003 ^ Boolean.valueOf(set).hashCode();
    }
}
