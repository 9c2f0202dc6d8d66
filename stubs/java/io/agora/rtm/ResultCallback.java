// Stand-in for the Agora RTM SDK (not served here): the members this app calls.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
