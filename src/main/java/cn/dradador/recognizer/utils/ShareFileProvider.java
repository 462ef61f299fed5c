/*
 * An empty FileProvider subclass, so the app has its own provider class to declare for content
 * URIs.
 */
package cn.dradador.recognizer.utils;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
