/*
 * Flutter host activity that adds the app's four plugins to its engine: OCR, pay, Umeng and file
 * scanning. Each plugin opens its own method channel, and the tests and the example reach the app
 * only through those channels.
 */
package cn.dradador.recognizer

import cn.dradador.recognizer.ocr.OcrPlugin
import cn.dradador.recognizer.pay.PayPlugin
import cn.dradador.recognizer.pay.UmengPlugin
import cn.dradador.recognizer.plugins.scanFiles.ScanFilesPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Super runs first so the engine's generated plugin registration happens before these four
        // are added.
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(OcrPlugin())
        flutterEngine.plugins.add(PayPlugin())
        flutterEngine.plugins.add(UmengPlugin())
        flutterEngine.plugins.add(ScanFilesPlugin())
    }
}
