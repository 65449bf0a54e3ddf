/*
 * Checks FlutterSoloudPlugin against an engine with id 42 and the in-memory messenger. The tests
 * check which calls the lifecycle channel answers while the plugin is attached, and which requests
 * the plugin logs on engine restart, destroy and detach. JUnit builds a new instance for each
 * test, so the fields, and with them the attach and detach state, never carry over between tests.
 */
package flutter.soloud.flutter_soloud;

import static org.junit.Assert.assertEquals;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlutterSoloudPluginTest {
  private static final String TEARDOWN = "engine teardown for engine 42";

  private final BinaryMessenger messenger = new BinaryMessenger();
  private final FlutterEngine engine = new FlutterEngine(42);
  private final FlutterPluginBinding binding =
      new FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine, messenger);
  private final FlutterSoloudPlugin plugin = new FlutterSoloudPlugin();

  /**
   * The messenger calls the handler synchronously, so the one-element array is already filled when
   * this returns: "success <value>" or "notImplemented". It stays null if the handler answers
   * neither way.
   */
  private String call(final String method) {
    final var answer = new String[1];
    messenger.invokeMethod(FlutterSoloudPlugin.ENGINE_LIFECYCLE_CHANNEL, new MethodCall(method),
        new MethodChannel.Result() {
          @Override
          public void success(final Object result) {
            answer[0] = "success " + result;
          }

          @Override
          public void notImplemented() {
            answer[0] = "notImplemented";
          }
        });
    return answer[0];
  }

  /**
   * Messages logged under the plugin's tag, in order, so a test can compare the whole sequence and
   * catch extra or repeated entries.
   */
  private static List<String> nativeLog() {
    return ShadowLog.getLogsForTag("flutter_soloud_plugin").stream()
        .map(item -> item.msg)
        .collect(Collectors.toList());
  }

  @Test
  public void channelAnswersUntilDetach() {
    plugin.onAttachedToEngine(binding);
    assertEquals("success true", call("nativeLibraryInUse"));
    assertEquals("notImplemented", call("play"));
    plugin.onDetachedFromEngine(binding);
    assertEquals("notImplemented", call("nativeLibraryInUse"));
  }

  @Test
  public void restartClearsRegistrationsOfTheEngine() {
    plugin.onAttachedToEngine(binding);
    engine.restart();
    assertEquals(List.of("clear Dart callback registrations for engine 42"), nativeLog());
  }

  /**
   * Destroy followed by detach must log the teardown only once. After reattaching, a second
   * destroy must log it again.
   */
  @Test
  public void destroyRequestsTeardownOnceAndAgainAfterReattach() {
    plugin.onAttachedToEngine(binding);
    engine.destroy();
    plugin.onDetachedFromEngine(binding);
    assertEquals(List.of(TEARDOWN), nativeLog());
    plugin.onAttachedToEngine(binding);
    engine.destroy();
    assertEquals(List.of(TEARDOWN, TEARDOWN), nativeLog());
  }

  @Test
  public void detachRequestsTeardownAndStopsListening() {
    plugin.onAttachedToEngine(binding);
    plugin.onDetachedFromEngine(binding);
    engine.restart();
    assertEquals(List.of(TEARDOWN), nativeLog());
  }
}
