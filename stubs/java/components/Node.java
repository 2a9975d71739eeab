// Stand-in for Firebase components (CycleDetector's ComponentNode): a component with the nodes it
// depends on and the nodes that depend on it.
package components;

import java.util.HashSet;
import java.util.Set;

public final class Node {

    public final Component<?> component;
    public final Set<Node> dependencies = new HashSet<>();
    public final Set<Node> dependents = new HashSet<>();

    public Node(Component<?> component) {
        this.component = component;
    }
}
