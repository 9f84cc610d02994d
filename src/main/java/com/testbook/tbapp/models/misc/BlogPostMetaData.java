/*
 * Copies a post's id and content and adds a saved flag; a null post throws NullPointerException.
 */
package com.testbook.tbapp.models.misc;

public class BlogPostMetaData {
    public String id;
    public String content;
    public boolean saved;

    public BlogPostMetaData(BlogPost post, boolean saved) {
        this.id = post.id;
        this.content = post.content;
        this.saved = saved;
    }
}
