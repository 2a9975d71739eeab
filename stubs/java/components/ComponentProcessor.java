// Stand-in for Firebase components (ComponentRegistrarProcessor): turns a registrar's components
// into the ones the container uses.
package components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentProcessor {

    List<Component<?>> processComponents(ComponentRegistrar registrar);
}
