/*
 * Reports an ad request's outcome: a Result wrapping the loaded data, or an error code and
 * message.
 */
package com.ak.torch.core.request;

public interface AdRequestCallback<T> {
    void onSuccess(Result<T> result);

    void onFailure(int errCode, String errMsg);

    final class Result<T> {
        public T data;

        public Result(T data) {
            this.data = data;
        }
    }
}
