/*
 * A blog post's id and content, plus a synced flag that is false until set.
 */
package com.testbook.tbapp.models.misc;

public class BlogPost {
    public String id;
    public String content;
    /** True once the server holds the post. */
    public boolean synced;
}
