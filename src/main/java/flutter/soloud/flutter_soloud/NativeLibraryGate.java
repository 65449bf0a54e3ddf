/*
 * Decides whether the native library may be loaded, and loads it through the loader only when use
 * was reported or the probe cannot rule out that it is already in the process. Success is cached,
 * and all methods synchronize on the gate.
 */
package flutter.soloud.flutter_soloud;

final class NativeLibraryGate {

  interface Probe {
    boolean mayBeLoaded();
  }

  interface Loader {
    void load();
  }

  private final Probe probe;
  private final Loader loader;
  private boolean loaded = false;
  private boolean inUse = false;

  NativeLibraryGate(final Probe probe, final Loader loader) {
    this.probe = probe;
    this.loader = loader;
  }

  synchronized void markInUse() {
    inUse = true;
  }

  synchronized boolean loadIfAlreadyInProcess() {
    if (loaded) {
      return true;
    }

    final var mayBeLoaded = inUse || safeProbe();
    if (!mayBeLoaded) {
      return false;
    }

    try {
      loader.load();
      loaded = true;
      return true;
    } catch (final UnsatisfiedLinkError ignored) {
      // Loading is not recorded as done here, so a later call retries.
      return false;
    }
  }

  private boolean safeProbe() {
    try {
      return probe.mayBeLoaded();
    } catch (final Throwable ignored) {
      // A failed probe counts as possibly loaded.
      return true;
    }
  }
}
