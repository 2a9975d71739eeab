package app.base;

import app.fragment.delegate.PreferencesProvider;

/** Abstract base built on {@link PreferencesProvider}. */
abstract public class BaseComponent extends PreferencesProvider {}
