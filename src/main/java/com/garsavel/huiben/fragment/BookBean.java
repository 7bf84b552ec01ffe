/*
 * Plain read-only holder for one book's catalogue data: ids, page counts, title, author, publisher
 * and series text, ISBN, cover thumbnail and resource type.
 */
package com.garsavel.huiben.fragment;

/**
 * Fields are package-private, with no setters and no constructor arguments. Until something in
 * this package assigns them, the ints read 0 and the Strings read null. Each getter returns its
 * field unchanged.
 */
public class BookBean {
    int bookId;
    int totalPage;
    String securityId;
    String author;
    String bookName;
    String publisher;
    String description;
    String extraData;
    String isbn;
    String seriesTitle;
    int mainPage;
    String thumbnailCoverImage;
    int resourceType;

    public String getAuthor() {
        return author;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getDescription() {
        return description;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getIsbn() {
        return isbn;
    }

    public int getMainPage() {
        return mainPage;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSecurityId() {
        return securityId;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public String getThumbnailCoverImage() {
        return thumbnailCoverImage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getResourceType(){
        return resourceType;
    }
}
