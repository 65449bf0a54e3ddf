/*
 * Forwards Flutter engine lifecycle events to native per-engine cleanup without loading the native
 * library when nothing has used it yet. Attaching records the engine id, sets TMPDIR to the cache
 * directory, registers a lifecycle listener and opens a method channel on which Dart reports that
 * the library is in use. An engine restart clears Dart callback registrations, while engine
 * destruction or detaching requests teardown. Both native calls first go through a static gate
 * shared by every plugin instance in the process.
 */
package flutter.soloud.flutter_soloud;

import android.system.Os;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class FlutterSoloudPlugin implements FlutterPlugin {
  private static final String TAG = "FlutterSoloudPlugin";
  static final String ENGINE_LIFECYCLE_CHANNEL = "flutter_soloud/engine_lifecycle";
  static final String METHOD_NATIVE_LIBRARY_IN_USE = "nativeLibraryInUse";

  /**
   * Static, so a report of use arriving on any engine's channel lets every attached instance reach
   * the native calls.
   */
  private static final NativeLibraryGate NATIVE_LIBRARY =
      new NativeLibraryGate(
          new ProcessMapsProbe(),
          () -> System.loadLibrary("flutter_soloud_plugin")
      );

  private FlutterEngine flutterEngine;
  private Long engineId;
  private FlutterEngine.EngineLifecycleListener lifecycleListener;
  private MethodChannel lifecycleChannel;
  /**
   * Holds the native result, so once teardown succeeds a second trigger (destroy, then detach)
   * makes no call; a false result leaves it unset so a later event retries.
   */
  private boolean teardownRequested = false;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    flutterEngine = flutterPluginBinding.getFlutterEngine();
    engineId = flutterEngine.getEngineId();
    teardownRequested = false;
    try {
      final var cacheDir = flutterPluginBinding.getApplicationContext().getCacheDir();
      if (cacheDir != null) {
        // With overwrite false, a TMPDIR the process already has is kept.
        Os.setenv("TMPDIR", cacheDir.getAbsolutePath(), false);
      }
    } catch (final Throwable ignored) {
      // Setting TMPDIR is best effort.
    }
    lifecycleListener = new FlutterEngine.EngineLifecycleListener() {
          @Override
          public void onPreEngineRestart() {
            clearDartCallbackRegistrations();
          }

          @Override
          public void onEngineWillDestroy() {
            requestEngineTeardown();
          }
        };
    flutterEngine.addEngineLifecycleListener(lifecycleListener);
    // Keep a strong reference for the attachment lifetime.
    lifecycleChannel = new MethodChannel(
        flutterPluginBinding.getBinaryMessenger(),
        ENGINE_LIFECYCLE_CHANNEL
    );
    lifecycleChannel.setMethodCallHandler(FlutterSoloudPlugin::onEngineLifecycleCall);
  }

  private static void onEngineLifecycleCall(
      final MethodCall call,
      final MethodChannel.Result result
  ) {
    // Marking in use lets later gate checks load the library without probing the process maps.
    if (METHOD_NATIVE_LIBRARY_IN_USE.equals(call.method)) {
      NATIVE_LIBRARY.markInUse();
      result.success(true);
      return;
    }
    result.notImplemented();
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    if (flutterEngine != null && lifecycleListener != null) {
      flutterEngine.removeEngineLifecycleListener(lifecycleListener);
    }
    if (lifecycleChannel != null) {
      lifecycleChannel.setMethodCallHandler(null);
    }
    // Must run before engineId is cleared, because requestEngineTeardown returns at once on a null
    // id.
    requestEngineTeardown();
    flutterEngine = null;
    engineId = null;
    lifecycleListener = null;
    lifecycleChannel = null;
  }

  private void clearDartCallbackRegistrations() {
    final var id = engineId;
    // When the gate cannot show the library is already present, the call is skipped rather than
    // loading it just to clean up.
    if (id == null || !NATIVE_LIBRARY.loadIfAlreadyInProcess()) {
      return;
    }
    try {
      nativeClearDartCallbackRegistrationsForEngine(id);
    } catch (final UnsatisfiedLinkError error) {
      Log.w(TAG, "Unable to clear Dart callback registrations", error);
    }
  }

  private void requestEngineTeardown() {
    final var id = engineId;
    if (id == null || teardownRequested || !NATIVE_LIBRARY.loadIfAlreadyInProcess()) {
      return;
    }
    try {
      teardownRequested = nativeRequestEngineTeardownForEngine(id);
    } catch (final UnsatisfiedLinkError error) {
      Log.w(TAG, "Unable to request native engine teardown", error);
    }
  }

  private static native boolean nativeClearDartCallbackRegistrationsForEngine(final long engineId);

  private static native boolean nativeRequestEngineTeardownForEngine(final long engineId);

}
