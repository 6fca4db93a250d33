package com.vallaria.support.listener;

/**
 * Result of a request sent by HttpRequestExector, delivered on the main thread.
 */
public interface HttpRequestListener {

    /**
     * @param result the body of a 2xx response
     */
    void onSuccess(String result);

    /**
     * @param error the status code, or the message of the exception that ended the request
     */
    void onFail(String error);
}
