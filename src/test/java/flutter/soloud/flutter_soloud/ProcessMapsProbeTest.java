/*
 * Feeds ProcessMapsProbe.scan text shaped like process memory-map lines and checks its three
 * answers. PRESENT means a line ends with the plugin's anonymous label; ABSENT means other
 * [anon:...] labels appear but not that one; UNKNOWN means no anon label is seen.
 */
package flutter.soloud.flutter_soloud;

import static org.junit.Assert.assertEquals;

import flutter.soloud.flutter_soloud.ProcessMapsProbe.Result;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ProcessMapsProbeTest {
  private static final String LABEL = " [anon:flutter_soloud_plugin]";

  private static Result scan(final String maps) throws Exception {
    return ProcessMapsProbe.scan(
        new ByteArrayInputStream(maps.getBytes(StandardCharsets.ISO_8859_1)));
  }

  @Test
  public void findsTheLabelThatEndsItsLine() throws Exception {
    assertEquals(Result.PRESENT, scan("7f00-7f01 rw-p 0 00:00 0" + LABEL + "\nnext\n"));
    // The label starts at byte 65526 and ends past byte 65536, so a match straddling that offset
    // must still be found.
    assertEquals(Result.PRESENT, scan("x".repeat(64 * 1024 - 10) + LABEL + "\n"));
    assertEquals(Result.PRESENT, scan("7f00-7f01 rw-p 0 00:00 0" + LABEL));
  }

  @Test
  public void otherLabelsProveAbsenceAndNoLabelProvesNothing() throws Exception {
    assertEquals(Result.ABSENT, scan("7f00 [anon:flutter_soloud_plugin_extra]\n"));
    assertEquals(Result.ABSENT, scan("7f00 [anon:dalvik-heap]\n"));
    assertEquals(Result.UNKNOWN, scan("7f00 rw-p 0 00:00 0\n7f01 [heap]\n"));
  }
}
