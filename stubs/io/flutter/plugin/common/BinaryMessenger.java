// Stand-in for the Flutter embedding (a host no registry serves): only what this project calls.
package io.flutter.plugin.common;

/**
 * Keeps each channel's call handler, so that the Dart side (the example, the tests) can deliver a
 * call to it.
 */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call from the Dart side to the channel's handler; false when the channel has none. */
    boolean send(String channel, MethodCall call, MethodChannel.Result result);
}
