// Stand-in for Twitter Kit (com.twitter.sdk.android): a tweet with the fields the app reads, as the
// timeline API's JSON gives them (snake_case keys). Gson reads and writes it (also for the app's cache).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {

    @SerializedName("id")
    public long id;

    @SerializedName("text")
    public String text;

    /** The posting client as an HTML link. */
    @SerializedName("source")
    public String source;

    @SerializedName("favorite_count")
    public Integer favoriteCount;

    /** As the API writes it, e.g. "Wed Dec 16 10:00:00 +0000 2026". */
    @SerializedName("created_at")
    public String createdAt;
}
