// Stand-in for the Flutter engine (a host no registry serves): it runs no Dart; it keeps the
// channels' messenger and the added plugins, and binds them to the activity that hosts it.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /**
     * Only detaches and removes the plugins, whereas Flutter's destroy also shuts down the Dart
     * executor and releases the native engine.
     */
    public void destroy() {
        plugins.detachFromActivity();
        plugins.removeAll();
    }

    /** The engine's plugins, and their binding to the hosting activity. */
    public static final class Plugins implements ActivityPluginBinding {
        private final FlutterPlugin.FlutterPluginBinding binding;
        private final List<FlutterPlugin> plugins = new ArrayList<>();
        private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
        private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
        private Activity activity;

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        /**
         * Flutter ignores an added plugin whose class is already registered; this stub adds
         * duplicates and attaches each copy again.
         */
        public void add(FlutterPlugin plugin) {
            plugins.add(plugin);
            plugin.onAttachedToEngine(binding);
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(this);
            }
        }

        /**
         * Replaces the activity without detaching plugins from one already attached, which
         * Flutter's attach does first.
         */
        public void attachToActivity(Activity activity) {
            this.activity = activity;
            for (FlutterPlugin plugin : plugins) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(this);
                }
            }
        }

        public void detachFromActivity() {
            if (activity == null) {
                return;
            }
            for (FlutterPlugin plugin : plugins) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
            }
            resultListeners.clear();
            permissionListeners.clear();
            activity = null;
        }

        void removeAll() {
            for (FlutterPlugin plugin : plugins) {
                plugin.onDetachedFromEngine(binding);
            }
            plugins.clear();
        }

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean handled = false;
            for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(resultListeners)) {
                handled |= listener.onActivityResult(requestCode, resultCode, data);
            }
            return handled;
        }

        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean handled = false;
            for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
                handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            return handled;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override
        public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }
    }
}
