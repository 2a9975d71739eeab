// Stand-in for Firebase components (DependencyCycleException): the components found on a cycle.
package components;

import java.util.List;

public class CircularDependencyException extends RuntimeException {

    public final List<Component<?>> componentsInCycle;

    public CircularDependencyException(List<Component<?>> componentsInCycle) {
        super("Dependency cycle detected: " + componentsInCycle);
        this.componentsInCycle = componentsInCycle;
    }
}
