/*
 * Contract for a loading indicator whose message can change while loading runs.
 */
package com.testbook.tbapp.models.misc;

public interface LoadingInterface {

    void startLoading(String message);

    void show();

    void setMessage(String message);

    void endLoading();
}
