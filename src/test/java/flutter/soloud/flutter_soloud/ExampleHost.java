/*
 * Drives FlutterSoloudPlugin as a Flutter host would, under Robolectric: it attaches the plugin to
 * an engine with id 1 and sends nativeLibraryInUse and then play on the lifecycle channel,
 * printing each answer. It then restarts and destroys the engine before detaching. It runs as a
 * JUnit test but asserts nothing; the output is meant to be read.
 */
package flutter.soloud.flutter_soloud;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Plays the Flutter host: run it with mvn -B test -Dtest=ExampleHost. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

  @Test
  public void run() {
    // Routes Robolectric's captured android.util.Log output to standard out, so the plugin's log
    // lines appear in order among the printed answers.
    ShadowLog.stream = System.out;
    final var engine = new FlutterEngine(1);
    final var messenger = new BinaryMessenger();
    final var binding =
        new FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine, messenger);
    final var plugin = new FlutterSoloudPlugin();
    plugin.onAttachedToEngine(binding);
    for (final var method : new String[] {"nativeLibraryInUse", "play"}) {
      messenger.invokeMethod(FlutterSoloudPlugin.ENGINE_LIFECYCLE_CHANNEL, new MethodCall(method),
          new MethodChannel.Result() {
            @Override
            public void success(final Object result) {
              System.out.println(method + " answered " + result);
            }

            @Override
            public void notImplemented() {
              System.out.println(method + " is not implemented");
            }
          });
    }
    engine.restart();
    engine.destroy();
    plugin.onDetachedFromEngine(binding);
  }
}
