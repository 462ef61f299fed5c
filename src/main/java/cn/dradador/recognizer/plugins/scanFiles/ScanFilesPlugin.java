/*
 * Connects a background document scan to Flutter. A scanFiles call that arrives while a scan is
 * running joins a pending list instead of starting another scan. When the scan's one callback
 * arrives, every document is turned into a map, and each waiting call gets the same list. Any
 * other method name is answered with notImplemented.
 */
package cn.dradador.recognizer.plugins.scanFiles;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter plugin on the "dradador.cn/scanFiles" channel. Its one method, scanFiles, starts a
 * DocumentScanTask and answers one map per document found.
 */
public final class ScanFilesPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, DocumentListener {
    private static final String CHANNEL_NAME = "dradador.cn/scanFiles";
    private MethodChannel channel;
    private Context context;
    /** Calls waiting for the running scan; one scan answers them all. */
    private final List<MethodChannel.Result> pending = new ArrayList<>();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The application context is stored once here and handed to each new DocumentScanTask.
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Once the handler is cleared, the engine has no handler for this channel; StartTest
        // expects sends to it to return false.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"scanFiles".equals(call.method)) {
            result.notImplemented();
            return;
        }
        // The result waits in pending until onDocumentsLoaded answers it.
        pending.add(result);
        // Only the first waiting call starts a scan. If two calls arrive before the scan ends, the
        // first starts it, the second only joins, and both receive the same list.
        if (pending.size() == 1) {
            new DocumentScanTask(context, this).execute();
        }
    }

    @Override
    public void onDocumentsLoaded(List<Document> documents) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Document document : documents) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", document.getId());
            map.put("title", document.getTitle());
            map.put("path", document.getPath());
            map.put("mimeType", document.getMimeType());
            map.put("size", document.getSize());
            // dateAdded goes into the map as a long.
            map.put("dateAdded", document.getDateAdded());
            list.add(map);
        }
        // Pending is copied and cleared before anyone is answered. A scanFiles call made from
        // inside a success callback then starts a fresh scan instead of joining one that has
        // already finished, and the loop never walks a list that is being changed.
        List<MethodChannel.Result> answered = new ArrayList<>(pending);
        pending.clear();
        for (MethodChannel.Result result : answered) {
            result.success(list);
        }
    }
}
