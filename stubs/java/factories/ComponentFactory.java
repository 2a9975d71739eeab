// Stand-in for Firebase components (ComponentFactory): the factory of a component's instance, of a
// kind, for the named component.
package factories;

import components.Component;

public class ComponentFactory {

    public final int kind;
    public final Component<?> component;
    public final String name;

    public ComponentFactory(int kind, Component<?> component, String name) {
        this.kind = kind;
        this.component = component;
        this.name = name;
    }
}
