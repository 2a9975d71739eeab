package net.lorronia;

/** Marks the holder that RedirectResolverThread reports its result to. */
public interface RedirectListener {
}
