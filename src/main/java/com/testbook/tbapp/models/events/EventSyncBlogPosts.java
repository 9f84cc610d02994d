/*
 * Sync reply whose data holds the vaultBlogPosts array and the deletedPids strings.
 */
package com.testbook.tbapp.models.events;

import com.testbook.tbapp.models.misc.BlogPost;

public class EventSyncBlogPosts extends EventGsonResponse<EventSyncBlogPosts.Data> {

    public static class Data {
        public BlogPost[] vaultBlogPosts;
        public String[] deletedPids;
    }
}
