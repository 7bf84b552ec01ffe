package com.dravaren.basesdk.network.entity;

public class BookInfoEntity {
    private int bookId;
    private String name;
    /**
     * Version of the book's audio pack; a newer one than the unpacked pack means download again.
     */
    private long timestamp;
    private String resourceDownloadURL;

    public int getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getResourceDownloadURL() {
        return resourceDownloadURL;
    }
}
