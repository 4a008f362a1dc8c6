// Stand-in for the Simple Facebook library (com.sromku.simple.fb): a like to publish on a post.
// A like carries no data of its own; SimpleFacebook.publish posts it to the post's likes.
package com.sromku.simple.fb.entities;

public class Like {

    private Like() {
    }

    public static class Builder {
        public Like build() {
            return new Like();
        }
    }
}
