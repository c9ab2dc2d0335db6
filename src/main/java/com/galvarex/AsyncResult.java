package com.galvarex;

/**
 * Receives the outcome of an asynchronous store query, on the UI thread.
 */
public interface AsyncResult
{
    void OnResult(boolean result);
}
