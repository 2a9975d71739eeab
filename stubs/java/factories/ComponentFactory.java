// Stand-in for Firebase components (ComponentFactory): creates a component's instance. The kind-1
// factory made by the component monitor runs the named component's own factory inside a trace
// section of that name.
package factories;

import androidx.tracing.Trace;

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

    public Object create(Object container) {
        ComponentFactory original = component.factory;
        if (original == null) {
            return null;
        }
        Trace.beginSection(name);
        try {
            return original.create(container);
        } finally {
            Trace.endSection();
        }
    }
}
