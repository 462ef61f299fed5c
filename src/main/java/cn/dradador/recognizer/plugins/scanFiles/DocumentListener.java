/*
 * Callback that receives the list of documents a scan produced.
 */
package cn.dradador.recognizer.plugins.scanFiles;

import java.util.List;

interface DocumentListener {
    void onDocumentsLoaded(List<Document> documents);
}
