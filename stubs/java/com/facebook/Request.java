package com.facebook;

import android.os.AsyncTask;

import com.facebook.model.GraphUser;

/** Stand-in for the Facebook SDK 3.x request: /me answers the open session's profile. */
public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * Answers from the file profile, not the Graph API, and the Response carries nothing.
     */
    public static AsyncTask<Void, Void, GraphUser> executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        return new AsyncTask<Void, Void, GraphUser>() {
            @Override
            protected GraphUser doInBackground(Void... params) {
                return session != null && session.isOpened() ? new GraphUser(session.getProfile()) : null;
            }

            @Override
            protected void onPostExecute(GraphUser user) {
                callback.onCompleted(user, new Response());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
