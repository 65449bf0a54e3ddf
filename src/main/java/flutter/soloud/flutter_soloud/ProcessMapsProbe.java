package flutter.soloud.flutter_soloud;

import android.os.StrictMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class ProcessMapsProbe implements NativeLibraryGate.Probe {

  enum Result { PRESENT, ABSENT, UNKNOWN }

  static final String MARKER_NAME = "flutter_soloud_plugin";

  private static final String MARKER = " [anon:" + MARKER_NAME + "]";
  private static final String MARKER_LINE_END = MARKER + "\n";
  private static final String NAMED_ANON = " [anon:";
  private static final int BUFFER_SIZE = 64 * 1024;

  @Override
  public boolean mayBeLoaded() {
    // Reading /proc counts as disk I/O under StrictMode. The old policy is restored in finally.
    final var policy = StrictMode.allowThreadDiskReads();
    try (InputStream maps = new FileInputStream("/proc/self/maps")) {
      // UNKNOWN also counts as possibly loaded.
      return scan(maps) != Result.ABSENT;
    } catch (final IOException | RuntimeException ignored) {
      // Only a completed scan can prove absence.
      return true;
    } finally {
      StrictMode.setThreadPolicy(policy);
    }
  }

  /**
   * Scans the maps stream for the plugin's named anonymous mapping, carrying a
   * marker-sized tail between reads so matches across chunk boundaries are found.
   */
  static Result scan(final InputStream maps) throws IOException {
    final var buffer = new byte[BUFFER_SIZE];
    var boundaryTail = "";
    var namedAnonSeen = false;
    while (true) {
      final var read = maps.read(buffer);
      if (read == -1) {
        break;
      }
      // ISO_8859_1 maps each byte to one char, so decoding cannot fail and lengths match the
      // bytes.
      final var chunk = boundaryTail + new String(buffer, 0, read, StandardCharsets.ISO_8859_1);
      // The trailing newline requires the label to end its line.
      if (chunk.contains(MARKER_LINE_END)) {
        return Result.PRESENT;
      }
      // Remember whether any named anonymous mapping is visible at all.
      if (!namedAnonSeen && chunk.contains(NAMED_ANON)) {
        namedAnonSeen = true;
      }

      // The tail keeps MARKER.length chars, so a marker line split across two reads still appears
      // whole in the next chunk.
      boundaryTail = chunk.substring(Math.max(0, chunk.length() - MARKER.length()));
    }

    // Catches a marker on a final line that has no newline.
    if (boundaryTail.endsWith(MARKER)) {
      return Result.PRESENT;
    }
    // Without any named anonymous mapping the labels may be hidden, so absence
    // is not proven.
    return namedAnonSeen ? Result.ABSENT : Result.UNKNOWN;
  }
}
