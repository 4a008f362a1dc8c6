// Stand-in for Twitter Kit (com.twitter.sdk.android): an account's timeline. next() fetches it as
// JSON over HTTP on a background thread from the base URL in system property "urltwitter" (default
// Twitter's API), parses it into Tweets with Gson and answers on the main thread.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class UserTimeline {

    private static final String TAG = "UserTimeline";

    private final String screenName;
    private final boolean includeRetweets;
    private final boolean includeReplies;
    private final int maxItemsPerRequest;

    private UserTimeline(Builder builder) {
        screenName = builder.screenName;
        includeRetweets = builder.includeRetweets;
        includeReplies = builder.includeReplies;
        maxItemsPerRequest = builder.maxItemsPerRequest;
    }

    /** Asks for the tweets older than maxId (the newest ones when null). */
    public void next(final Long maxId, final Callback<TimelineResult<Tweet>> cb) {
        // Each call opens a plain HttpURLConnection on a new thread and sends no Authorization
        // header, whereas Twitter Kit sends the request through its authenticated API client.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The argument goes out unchanged as max_id. In Twitter Kit, next takes a
                    // sinceId and asks for newer tweets, and previous is the method that sends
                    // maxId minus one.
                    String url = System.getProperty("urltwitter", "https://api.twitter.com/1.1/")
                            + "statuses/user_timeline.json?screen_name=" + URLEncoder.encode(screenName, "UTF-8")
                            + "&include_rts=" + includeRetweets
                            + "&exclude_replies=" + !includeReplies
                            + "&count=" + maxItemsPerRequest
                            + (maxId != null ? "&max_id=" + maxId : "");
                    Twitter.logDebug(TAG, "GET " + url);
                    List<Tweet> tweets = new Gson().fromJson(Descarga(url), new TypeToken<List<Tweet>>() {}.getType());
                    if (tweets == null)
                        throw new TwitterException("Respuesta vacía en " + url);
                    // The page carries only the items, while Twitter Kit's TimelineResult also
                    // holds a TimelineCursor.
                    final TimelineResult<Tweet> resultado = new TimelineResult<>(tweets);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            cb.success(new Result<>(resultado));
                        }
                    });
                } catch (IOException | JsonParseException | TwitterException e) {
                    Twitter.logError(TAG, "Fallo al recuperar el timeline de " + screenName, e);
                    final TwitterException error = e instanceof TwitterException
                            ? (TwitterException) e : new TwitterException(e.toString(), e);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            cb.failure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /** Body of a GET answered 2xx; any other status is a TwitterException. */
    private static String Descarga(String url) throws IOException {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexion.setRequestMethod("GET");
            int estado = conexion.getResponseCode();
            if (estado < 200 || estado > 299)
                throw new TwitterException("HTTP " + estado + " en " + url);
            InputStream in = conexion.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1)
                bytes.write(buffer, 0, leidos);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conexion.disconnect();
        }
    }

    public static class Builder {
        private String screenName;
        private boolean includeRetweets = true;
        private boolean includeReplies = false;
        private int maxItemsPerRequest = 30;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder includeRetweets(boolean includeRetweets) {
            this.includeRetweets = includeRetweets;
            return this;
        }

        public Builder includeReplies(boolean includeReplies) {
            this.includeReplies = includeReplies;
            return this;
        }

        public Builder maxItemsPerRequest(int maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(this);
        }
    }
}
