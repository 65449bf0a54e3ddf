/*
 * Tests NativeLibraryGate with a stub probe and a loader lambda that counts its runs and throws
 * UnsatisfiedLinkError while failLoad is set. The tests check when loadIfAlreadyInProcess probes,
 * when it loads, and what it answers.
 */
package flutter.soloud.flutter_soloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NativeLibraryGateTest {
  private int loads;
  private boolean failLoad;

  private NativeLibraryGate gate(final NativeLibraryGate.Probe probe) {
    return new NativeLibraryGate(probe, () -> {
      loads++;
      if (failLoad) {
        throw new UnsatisfiedLinkError("missing");
      }
    });
  }

  @Test
  public void inUseLoadsWithoutProbingAndLoadsOnce() {
    final var gate = gate(() -> {
      throw new AssertionError("probed");
    });
    gate.markInUse();
    assertTrue(gate.loadIfAlreadyInProcess());
    assertTrue(gate.loadIfAlreadyInProcess());
    assertEquals(1, loads);
  }

  /**
   * A probe answering false skips the load. A probe that throws still leads to a load and true, so
   * only a clear no prevents loading.
   */
  @Test
  public void probeDecidesWhenNotInUse() {
    assertFalse(gate(() -> false).loadIfAlreadyInProcess());
    assertEquals(0, loads);
    assertTrue(gate(() -> {
      throw new IllegalStateException("unreadable");
    }).loadIfAlreadyInProcess());
    assertEquals(1, loads);
  }

  /**
   * A failed load answers false and is not remembered, so the next call loads again; two loader
   * runs give loads == 2.
   */
  @Test
  public void linkErrorAnswersFalseAndIsRetried() {
    final var gate = gate(() -> true);
    failLoad = true;
    assertFalse(gate.loadIfAlreadyInProcess());
    failLoad = false;
    assertTrue(gate.loadIfAlreadyInProcess());
    assertEquals(2, loads);
  }
}
