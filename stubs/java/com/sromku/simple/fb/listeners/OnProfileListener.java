// Stand-in for the Simple Facebook library (com.sromku.simple.fb): receives the profile asked for
// with SimpleFacebook.getProfile. A failed request calls onFail, which does nothing unless
// overridden.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {

    public abstract void onComplete(Profile profile);

    public void onFail(String reason) {
    }
}
