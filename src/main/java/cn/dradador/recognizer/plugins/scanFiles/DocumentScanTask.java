/*
 * Finds PDF files in the device's external MediaStore Files collection on a background thread and
 * delivers them to a DocumentListener. doInBackground queues query runnables on a small thread
 * pool, waits for the pool to end and returns the merged list. queryDocuments builds a selection
 * for an index and runs the ContentResolver query newest first. parseCursor turns the rows into
 * Document objects, keeping only paths that end with an entry of extensions and dropping
 * duplicates. onPostExecute then hands the result to the listener, if one was given.
 */
package cn.dradador.recognizer.plugins.scanFiles;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentScanTask extends AsyncTask<Void, Void, List<Document>> {

    /**
     * Used only to reach the ContentResolver in queryDocuments.
     */
    private final Context context;
    private final DocumentListener listener;
    List<Runnable> tasks = new ArrayList<>();

    final String[] projection = {
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.TITLE,
        MediaStore.Files.FileColumns.DATE_ADDED
    };
    final String[] columns = projection;
    ArrayList<Document> documents = new ArrayList<>();
    /**
     * Suffixes a row's DATA path must end with to pass parseCursor; String.endsWith is
     * case-sensitive, so a path such as report.PDF is dropped even when its MIME type matched the
     * query.
     */
    String[] extensions = {".pdf"};

    public DocumentScanTask(Context context, DocumentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected List<Document> doInBackground(Void... voids) {
        Log.d("sss","doInBackground ");
        // This local list shadows the field of the same name; the runnables add to this local one,
        // and it is what gets returned.
        List<Document> documents = new ArrayList<>();

        // Each runnable captures a final copy of the loop index, which the anonymous class needs;
        // with a bound of 1 only index 0, the PDF query, is queued.
        for (int i = 0; i < 1; i++) {
            final int index = i;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    documents.addAll(queryDocuments(index));
                }
            };
            tasks.add(runnable);
        }
        // Create a thread pool with 3 threads
        ExecutorService threadPool = Executors.newFixedThreadPool(3);
        for (Runnable task : tasks) {
            threadPool.execute(task);
        }
        // shutdown lets already queued tasks finish but accepts no new ones; the loop below then
        // holds this background thread until the pool has terminated, so the list is complete when
        // returned.
        threadPool.shutdown();
        // Wait for all tasks to finish
        while (!threadPool.isTerminated()) {
            // Wait for completion
        }
        return documents;
    }

    private ArrayList<Document> queryDocuments(int i) {
        // The external Files table is the default; for index 0 a row matches when its MIME type
        // equals application/pdf or its DATA path ends in .pdf through LIKE.
        Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String selection = null;
        String[] selectionArgs=null;

        if(i==0){
            selectionArgs= new String[]{"application/pdf"};
            selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ? or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf'";
        }else if(i==1){
            selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.docx' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.apk' or " +
                MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx' or " +
                MediaStore.Files.FileColumns.DATA+ " LIKE '%.rar')";
        }else if(i==2){
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
            selectionArgs = new String[]{ "video/mp4"};
        }else if(i==3){
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ? or " +
                MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
            selectionArgs = new String[]{ "audio/mpeg", "audio/ogg"};
        }

        ArrayList<Document> documents = new ArrayList<>();

        // Sorting by DATE_ADDED descending puts the newest files first, and parseCursor keeps that
        // order; a null cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(
                collection,
                columns,
                selection,
                selectionArgs,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
        );
        if (cursor != null) {
            documents = parseCursor(cursor);
            cursor.close();
        }else{
            documents = new ArrayList<>();
        }
        return documents;
    }

    /**
     * AsyncTask calls this on the main thread with the list from doInBackground; a null listener
     * simply drops the result.
     */
    @Override
    protected void onPostExecute(List<Document> results) {
        super.onPostExecute(results);
        if (listener != null) {
            listener.onDocumentsLoaded(results);
        }
    }

    /**
     * Walks every row, reads id, path, title and date first, and skips a row before building a
     * Document when the path is null or matches no suffix.
     */
    private ArrayList<Document> parseCursor(Cursor cursor) {
        ArrayList<Document> documents = new ArrayList<>();

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED));

            if (path == null || !endsWithAny(extensions, path)) {
                continue;
            }

            // Create Document object and set properties
            Document document = new Document(id, title, path);

            // A null or empty MIME type is stored as "" so the Document never holds null there.
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
            if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                document.setMimeType(mimeType);
            } else {
                document.setMimeType("");
            }

            // Set size
            String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            document.setSize(size);

            // Set dateAdded
            document.setDateAdded(dateAdded);

            // Add document if not already exists
            if (!documents.contains(document)) {
                documents.add(document);
            }
        }

        return documents;
    }


    /**
     * Returns true at the first suffix the path ends with; an empty array gives false.
     */
    boolean endsWithAny(String[] extensions, String path) {
        for (String ext : extensions) {
            if (path.endsWith(ext)) return true;
        }
        return false;
    }

    List<Cursor> cursors = new ArrayList<>();

}
