// Stand-in for the Simple Facebook library (com.sromku.simple.fb): the logged-in user's profile as
// the Graph API's "me" answers it; the app only reads its id.
package com.sromku.simple.fb.entities;

public class Profile {

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
