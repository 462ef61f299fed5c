/*
 * Checks that the scanFiles channel method queries MediaStore and answers each PDF once, newest
 * first. A fake MediaProvider registered under MediaStore.AUTHORITY returns five fixed rows and
 * records the sort order it was asked for. The test then compares the reply with the two expected
 * document maps. The rows are chosen so that a duplicate id, a Word file and a row with a null
 * path all have to be dropped.
 */
package cn.dradador.recognizer.plugins.scanFiles;

import static cn.dradador.recognizer.Calls.call;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.dradador.recognizer.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanFilesPluginTest {

    /** The device's MediaStore: the rows it holds, sorted newest first as asked. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can read it after the plugin's query; it holds the sort order of the
         * last query.
         */
        static String sortOrder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MediaProvider.sortOrder = sortOrder;
            // Values are placed by column name, so the cursor fits whatever column order the
            // plugin's projection uses. The projection must contain all six names, because indexOf
            // returns -1 for a missing one and the write below would then throw.
            List<String> columns = Arrays.asList(projection);
            MatrixCursor cursor = new MatrixCursor(projection);
            // Fixed rows in a fixed order, returned whatever the selection or sort: id, path, mime
            // type, size, title and date added, matching names below. Id 3 appears twice, old.pdf
            // has a null mime type, and id 4 has a null path.
            Object[][] rows = {
                    {3, "/sdcard/new.pdf", "application/pdf", "2048", "new", 300L},
                    {2, "/sdcard/notes.docx", "application/msword", "10", "notes", 250L},
                    {3, "/sdcard/new.pdf", "application/pdf", "2048", "new", 300L},
                    {1, "/sdcard/old.pdf", null, "512", "old", 100L},
                    {4, null, null, "0", "gone", 50L},
            };
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                String[] names = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATE_ADDED};
                for (int i = 0; i < names.length; i++) {
                    values[columns.indexOf(names[i])] = row[i];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The expected shape of one answered document: six keys, with size kept as a string and
     * dateAdded as a long.
     */
    private static Map<String, Object> document(int id, String title, String path, String mimeType, String size, long dateAdded) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("title", title);
        map.put("path", path);
        map.put("mimeType", mimeType);
        map.put("size", size);
        map.put("dateAdded", dateAdded);
        return map;
    }

    @Test
    public void scanAnswersEachPdfOnceNewestFirst() {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY sends the plugin's media queries to the fake
        // provider.
        Robolectric.buildContentProvider(MediaProvider.class).create(media);

        Calls.Reply reply = call(Calls.start(), "dradador.cn/scanFiles", "scanFiles", null);
        // The fake ignores the selection, so the plugin itself must filter: new.pdf is kept once,
        // old.pdf has its null mime type turned into an empty string, and both the docx row and
        // the null-path row are left out.
        assertEquals(Arrays.asList(
                document(3, "new", "/sdcard/new.pdf", "application/pdf", "2048", 300L),
                document(1, "old", "/sdcard/old.pdf", "", "512", 100L)), reply.value);
        // Shows that newest-first is requested from the provider. The order of the answer itself
        // comes from the fake's row order.
        assertEquals("date_added DESC", MediaProvider.sortOrder);
    }
}
