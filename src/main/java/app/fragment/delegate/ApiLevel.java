/*
 * Enum with two constants, LEGACY and LATEST, and an empty constructor.
 */
package app.fragment.delegate;

public enum ApiLevel {
    LEGACY,
    LATEST;

    ApiLevel() {
    }
}
