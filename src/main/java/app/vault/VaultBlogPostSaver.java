/*
 * Saves a blog post to LocalVaultStore and optionally sends it on through VaultBlogPostApi. Saved
 * questions are added or removed with fire-and-forget POSTs through the private post helper:
 * parameters go in the URL query, the reply body is not read, and errors go to BaseApi.handleError
 * with sign-out on 401.
 */
package app.vault;

import android.content.Context;

import com.android.volley.Request;
import com.testbook.tbapp.models.events.EventSuccessSimpleGson;
import com.testbook.tbapp.models.misc.BlogPost;

import java.util.HashMap;

import app.network.BaseApi;
import app.network.GsonGetRequest;
import app.network.VaultBlogPostApi;
import app.network.VolleyModule;
import storage.LocalVaultStore;

/**
 * Saves blog posts to the vault and questions to the student's saved questions.
 */
public class VaultBlogPostSaver extends BaseApi {

    /**
     * Stores the post locally; with send set it also goes to the server.
     */
    public void saveBlogPost(Context context, BlogPost post, String userKey, boolean send, boolean silent) {
        // The local save always runs first, so the post is kept even when sending fails.
        new LocalVaultStore(context).saveBlogPost(post);
        if (send)
            new VaultBlogPostApi().saveBlogPosts(context, userKey, new BlogPost[]{post}, true, silent);
    }

    public void saveQuestion(String qid, boolean saved, String userId, String sourceType, String sourceName, String sourceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("qid", qid);
        params.put("sourceType", sourceType);
        params.put("sourceName", sourceName);
        params.put("sourceId", sourceId);
        post("/saved-question", params);
    }

    public void removeQuestion(String qid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("qid", qid);
        post("/saved-question/remove", params);
    }

    private void post(String path, HashMap<String, String> params) {
        // Uses the application context because these calls take no context of their own.
        Context context = VolleyModule.INSTANCE.getApplication();
        GsonGetRequest<EventSuccessSimpleGson> request = new GsonGetRequest<>(Request.Method.POST,
                buildUrl(path, params), EventSuccessSimpleGson.class, response -> {
        }, error -> handleError(context, path, error, true));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, path);
    }
}
