/*
 * Two-way result callback; TestSeriesProvider.fetchTests takes one for each reply type.
 */
package app.network;

public interface ResponseCallback<T> {

    void onSuccess(T result);

    void onError(int errorCode, String errMessage);
}
