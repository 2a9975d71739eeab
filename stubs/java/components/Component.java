// Stand-in for Firebase components (com.google.firebase.components.Component): a component's name,
// the interfaces it provides, its dependencies, how and when it is created, and its factory.
package components;

import java.util.Set;

import factories.ComponentFactory;

public class Component<T> {

    public final String name;
    public final Set<Class<?>> providedInterfaces;
    public final Set<Dependency> dependencies;
    /** 0 lazy, 1 always eager, 2 eager in the default app. */
    public final int instantiation;
    /** 0 value (sole provider of its interfaces), 1 set element. */
    public final int type;
    public final ComponentFactory factory;
    public final Set<Class<?>> publishedEvents;

    public Component(String name, Set<Class<?>> providedInterfaces, Set<Dependency> dependencies,
                     int instantiation, int type, ComponentFactory factory, Set<Class<?>> publishedEvents) {
        this.name = name;
        this.providedInterfaces = providedInterfaces;
        this.dependencies = dependencies;
        this.instantiation = instantiation;
        this.type = type;
        this.factory = factory;
        this.publishedEvents = publishedEvents;
    }

    @Override
    public String toString() {
        return "Component<" + providedInterfaces + ">{" + instantiation + ", type=" + type + ", deps="
                + dependencies + "}";
    }
}
