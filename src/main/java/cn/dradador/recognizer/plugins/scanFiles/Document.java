/*
 * Holds one scanned file. The id, title and path are fixed when it is built; mime type, size and
 * date added are set afterwards. Equality and hash use only the path. For example, two Documents
 * with ids 1 and 2 but the same path are equal, and a HashSet keeps just one of them.
 */
package cn.dradador.recognizer.plugins.scanFiles;

import java.util.Objects;

/**
 * One file found by DocumentScanTask. Two documents are equal when they stand for the same path.
 */
public class Document {
    private final int id;
    private final String title;
    private final String path;
    private String mimeType;
    /**
     * The size is stored as a string, just as it was set, and is never parsed here.
     */
    private String size;
    private long dateAdded;

    public Document(int id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes two documents that both have a null path equal to each other,
        // without throwing.
        return o instanceof Document && Objects.equals(path, ((Document) o).path);
    }

    @Override
    public int hashCode() {
        // Follows equals: a null path hashes to 0.
        return Objects.hashCode(path);
    }
}
