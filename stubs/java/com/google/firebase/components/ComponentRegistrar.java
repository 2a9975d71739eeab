// Stand-in for Firebase components (ComponentRegistrar): a library's list of components.
package com.google.firebase.components;

import java.util.List;

import components.Component;

public interface ComponentRegistrar {

    List<Component<?>> getComponents();
}
