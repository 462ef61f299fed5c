// Stand-in for the Flutter embedding (a host no registry serves): only what this project calls.
package io.flutter.plugin.common;

import java.util.Map;

/** A call from the Dart side: a method name and the arguments as Flutter's codec delivers them. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key; null when there are no arguments or no such key. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // JSONObject arguments also throw here; Flutter's reads them.
        throw new ClassCastException("arguments are not a map: " + arguments);
    }
}
