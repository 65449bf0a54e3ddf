// Stand-in for Flutter's Android embedding: a call that Dart makes on a channel.
package io.flutter.plugin.common;

public final class MethodCall {
  public final String method;

  public MethodCall(String method) {
    this.method = method;
  }
}
