// Stand-in for Flutter's Android embedding: the messenger that carries Dart's channel calls.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /** How the Dart side calls: the channel's handler answers, or notImplemented when it has none. */
  public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
    final var handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(call, result);
    }
  }
}
