// Stand-in for Twitter Kit (com.twitter.sdk.android): receives the outcome of a request on the main
// thread.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
