// Stand-in for the Simple Facebook library (com.sromku.simple.fb): how SimpleFacebook.publish
// reports its outcome.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

    public abstract void onComplete(String postId);

    public abstract void onFail(String reason);
}
