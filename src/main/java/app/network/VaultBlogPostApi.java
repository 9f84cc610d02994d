/*
 * Keeps the student's vault of saved blog posts in step between the server and LocalVaultStore. It
 * also fetches reported questions from the same vault endpoint. Every call is a Volley request to
 * a /students/{userKey}/vault path whose type parameter selects blogPost or reportedQuestion, and
 * results are published as EventBus posts. saveBlogPosts is the entry point for changes. When
 * multiple is true it uploads post metadata and marks the local posts synced on success. Otherwise
 * it asks the server to delete them and restores them locally if the request fails. The lazily
 * created vaultStore field is shared across callbacks.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.testbook.tbapp.models.events.EventBlogQuestions;
import com.testbook.tbapp.models.events.EventReportedQuestions;
import com.testbook.tbapp.models.events.EventSyncBlogPosts;
import com.testbook.tbapp.models.events.reported_questions.EventReportedQuestionsList;
import com.testbook.tbapp.models.misc.BlogPost;
import com.testbook.tbapp.models.misc.BlogPostMetaData;

import json.JsonParser;

import app.vault.VaultBlogPostSaver;
import storage.LocalVaultStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class VaultBlogPostApi extends BaseApi {

    /**
     * Gates error handling only in the two reported-question fetches. The blog post calls always
     * handle errors.
     */
    private boolean notifyOnError = true;
    /**
     * Created on first use inside a response callback, because it needs the Context passed to that
     * call.
     */
    private LocalVaultStore vaultStore;

    public VaultBlogPostApi(boolean notifyOnError) {
        this.notifyOnError = notifyOnError;
    }

    public VaultBlogPostApi() {
    }

    /**
     * Replaces the local vault with the server's view. availablePids and deletedPids describe the
     * local state and are sent to the server. silent suppresses only the final EventBus post, not
     * any local change.
     */
    public void syncBlogPosts(final Context context, String availablePids, String deletedPids, final String userKey, int page, int limit, final boolean silent){
        HashMap<String,String> params = new HashMap<>();
        params.put("type","blogPost");
        params.put("availablePids",availablePids);
        params.put("deletedPids",deletedPids);
        params.put("skip",""+page);
        params.put("limit",""+limit);

        final String api_path = "/students/"+userKey+"/vault";
        String url = buildUrl(api_path,params);

        GsonGetRequest<EventSyncBlogPosts> apiRequest = new GsonGetRequest<>(Request.Method.GET, url, EventSyncBlogPosts.class, new Response.Listener<EventSyncBlogPosts>() {
            @Override
            public void onResponse(EventSyncBlogPosts response) {

                // On a null, unsuccessful or empty response the local vault is left untouched and
                // no event is posted.
                if(response == null || !response.success || response.data == null) return;

                if (vaultStore == null)
                    vaultStore = new LocalVaultStore(context);

                //entire vault is being synced , cleaning up vault before adding new entries from server
                vaultStore.clearAll();

               if (response.data.vaultBlogPosts != null && response.data.vaultBlogPosts.length > 0){

                   for (BlogPost vaultBlogPost: response.data.vaultBlogPosts){
                       vaultBlogPost.synced = true;
                       // Each post is marked synced before saving because it came from the server.
                       new VaultBlogPostSaver().saveBlogPost(context, vaultBlogPost, userKey,false, false);
                   }


               }

               // Deletions run after the saves, so a pid that appears in both lists ends up
               // deleted locally.
               if (response.data.deletedPids != null && response.data.deletedPids.length > 0){
                   for (String deletedPid : response.data.deletedPids){
                       vaultStore.deleteBlogPost(deletedPid);
                   }
               }


                if (!silent)
                EventBus.getDefault().post(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed sync only logs. The local store is unchanged and no event reaches
                // subscribers.
                Log.d(api_path, "onErrorResponse: ");
            }
        });

        apiRequest.setRetryPolicy(retryPolicy);

        VolleyModule.INSTANCE.addRetryingRequest(apiRequest,api_path);
    }

    /**
     * Posts the parsed response to EventBus whether or not it reports success. page is sent as the
     * skip value.
     */
    public void fetchReportedQuestions(final Context context, String userKey, int page, int limit){


        final String api_path = "/students/"+userKey+"/vault";

        HashMap<String,String> params = new HashMap<>();
        params.put("type","reportedQuestion");
        params.put("skip",""+page);
        params.put("limit",""+limit);

        String url = buildUrl(api_path,params);

        GsonGetRequest<EventReportedQuestions> apiRequest = new GsonGetRequest<EventReportedQuestions>(Request.Method.GET, url, EventReportedQuestions.class, new Response.Listener<EventReportedQuestions>() {
            @Override
            public void onResponse(EventReportedQuestions response) {

               EventBus.getDefault().post(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (notifyOnError)
                    handleError(context,api_path,error,true,false);

            }
        });

        apiRequest.setRetryPolicy(retryPolicy);

        VolleyModule.INSTANCE.addRetryingRequest(apiRequest,api_path);

    }

    /**
     * Fetches only the ids of reported questions from the qids sub-path, with no paging
     * parameters.
     */
    public void fetchReportedQuestionIds(final Context context, String userKey){

        final String api_path = "/students/"+userKey+"/vault/qids";



        HashMap<String,String> params = new HashMap<>();
        params.put("type","reportedQuestion");

        String url =  buildUrl(api_path,params);

        GsonGetRequest<EventReportedQuestionsList> apiRequest = new GsonGetRequest<EventReportedQuestionsList>(Request.Method.GET, url, EventReportedQuestionsList.class, new Response.Listener<EventReportedQuestionsList>() {
            @Override
            public void onResponse(EventReportedQuestionsList response) {

                EventBus.getDefault().post(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (notifyOnError)
                    handleError(context,api_path,error,true,false);

            }
        });

        apiRequest.setRetryPolicy(retryPolicy);

        VolleyModule.INSTANCE.addRetryingRequest(apiRequest,api_path);

    }

    /**
     * blogPostIds is the comma-joined form of idsList. The string goes to the server, and the
     * array is used to restore the posts locally if the request fails.
     */
    public void deleteBlogPosts(final Context context, final String userKey, String blogPostIds, final String[] idsList){

        HashMap<String,String> params = new HashMap<>();
        params.put("type","blogPost");
        params.put("pids",blogPostIds);

        final String api_path = "/students/"+userKey+"/vault/delete";
        String url = buildUrl(api_path,params);

        GsonGetRequest<EventBlogQuestions> apiRequest = new GsonGetRequest<>(Request.Method.POST, url, EventBlogQuestions.class, new Response.Listener<EventBlogQuestions>() {
            @Override
            public void onResponse(EventBlogQuestions response) {

                // On success nothing is written to the local store; the response is only posted.
                EventBus.getDefault().post(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(context,api_path,error,true,false);
                if (vaultStore == null)
                    vaultStore = new LocalVaultStore(context);
                // Puts the posts back in the local store, so a delete the server rejected does not
                // leave them missing on the device.
                vaultStore.restoreBlogPosts(idsList);
            }
        });

        apiRequest.setRetryPolicy(retryPolicy);

        VolleyModule.INSTANCE.addRetryingRequest(apiRequest,api_path);


    }

    /**
     * Sends blogPostMetaData as a JSON array body. vaultBlogPosts is indexed with the same i, so
     * it must hold at least as many entries as blogPostMetaData.
     */
    public void saveBlogPostsMultiple(final Context context, final String userKey, final BlogPostMetaData[] blogPostMetaData, final BlogPost[] vaultBlogPosts, final boolean silent){

        final String api_path = "/students/"+userKey+"/vault/multiple";


        HashMap<String,String> params = new HashMap<>();
        params.put("type","blogPost");

        String url = buildUrl(api_path,params);

        GsonRequest<EventBlogQuestions> apiRequest = new GsonRequest<>(Request.Method.POST, url, EventBlogQuestions.class, JsonParser.INSTANCE.getGson().toJson(blogPostMetaData, BlogPostMetaData[].class), new Response.Listener<EventBlogQuestions>() {
            @Override
            public void onResponse(EventBlogQuestions response) {

                // An unsuccessful response marks nothing synced and posts nothing, even when
                // silent is false.
                if (!response.success) return;

                if (vaultStore == null)
                    vaultStore = new LocalVaultStore(context);

                for(int i =0; i<blogPostMetaData.length; i++){
                    BlogPostMetaData metaData = blogPostMetaData[i];

                    vaultBlogPosts[i].synced = true;
                    // Posts are updated in place rather than saved anew, now flagged as synced.
                    vaultStore.updateBlogPost(vaultBlogPosts[i]);

                    // Unless silent, each saved id is posted on its own before the overall response.
                    if (!silent)
                    EventBus.getDefault().post(metaData.id);
                }

                if (!silent)
                EventBus.getDefault().post(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(context,api_path,error,true,false);
                // An empty EventBlogQuestions is posted on failure, regardless of silent, so
                // subscribers get a result in this case too.
                EventBus.getDefault().post(new EventBlogQuestions());
            }
        });

        apiRequest.setRetryPolicy(retryPolicy);

        VolleyModule.INSTANCE.addRetryingRequest(apiRequest,api_path);


    }

    /**
     * Builds the upload metadata itself from the list. On success it saves each post as synced
     * through a fresh LocalVaultStore rather than the shared field, then always posts the
     * response.
     */
    public void saveBlogPostsList(final Context context, final String userKey, final ArrayList<BlogPost> listOfBlogPosts){
        final String api_path = "/students/"+userKey+"/vault/multiple";


        HashMap<String,String> params = new HashMap<>();
        params.put("type","blogPost");

        final BlogPostMetaData[] blogPostMetaData = new BlogPostMetaData[listOfBlogPosts.size()];
        for (int i=0; i<listOfBlogPosts.size(); i++){
            blogPostMetaData[i] = new BlogPostMetaData(listOfBlogPosts.get(i),true);
        }

        String url = buildUrl(api_path,params);

        GsonRequest<EventBlogQuestions> apiRequest = new GsonRequest<>(Request.Method.POST, url, EventBlogQuestions.class, JsonParser.INSTANCE.getGson().toJson(blogPostMetaData, BlogPostMetaData[].class), new Response.Listener<EventBlogQuestions>() {
            @Override
            public void onResponse(EventBlogQuestions response) {

                if (!response.success) return;

                LocalVaultStore vaultStore = new LocalVaultStore(context);
                for(int i =0; i<listOfBlogPosts.size(); i++){
                    listOfBlogPosts.get(i).synced = true;
                    vaultStore.saveBlogPost(listOfBlogPosts.get(i));
                }

                EventBus.getDefault().post(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(context,api_path,error,true,false);
                EventBus.getDefault().post(new EventBlogQuestions());
            }
        });

        apiRequest.setRetryPolicy(retryPolicy);

        VolleyModule.INSTANCE.addRetryingRequest(apiRequest,api_path);

    }

    /**
     * With multiple true, the posts are uploaded. With multiple false, they are deleted on the
     * server.
     */
    public void saveBlogPosts(Context context, String userKey, BlogPost[] vaultBlogPosts, boolean multiple, boolean silent){

        if (multiple){

            BlogPostMetaData[] blogPostMetaData = new BlogPostMetaData[vaultBlogPosts.length];
            for (int i=0; i<vaultBlogPosts.length; i++){
                blogPostMetaData[i] = new BlogPostMetaData(vaultBlogPosts[i],true);
            }


            saveBlogPostsMultiple(context,userKey,blogPostMetaData,vaultBlogPosts,silent);

        }else{

            String[] idsList = new String[vaultBlogPosts.length];
            String blogPostIds = "";
            for (int i= 0; i<vaultBlogPosts.length; i++){
                // Builds a comma-separated id list with no trailing comma. For ids a and b,
                // blogPostIds becomes "a,b" and idsList becomes [a, b]. An empty array gives an
                // empty string and an empty array.
                blogPostIds += i==0? ""+vaultBlogPosts[i].id : ","+vaultBlogPosts[i].id;
                idsList[i] = vaultBlogPosts[i].id;
            }

            deleteBlogPosts(context,userKey,blogPostIds,idsList);

        }
    }
}
