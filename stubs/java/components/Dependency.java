// Stand-in for Firebase components (Dependency): an interface a component needs.
package components;

public class Dependency {

    public final Class<?> anInterface;
    /** 0 optional, 1 required, 2 set. */
    public final int type;
    /** 0 direct, 1 provider, 2 deferred. */
    public final int injection;

    public Dependency(Class<?> anInterface, int type, int injection) {
        this.anInterface = anInterface;
        this.type = type;
        this.injection = injection;
    }

    @Override
    public String toString() {
        return "Dependency{anInterface=" + anInterface + ", type=" + type + ", injection=" + injection + "}";
    }
}
