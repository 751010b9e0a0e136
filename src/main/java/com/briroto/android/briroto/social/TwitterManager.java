/*
 * Signs a user in to Twitter through the twitter4j OAuth flow, keeps the access token, secret,
 * screen name and picture URL in app preferences, and uses them to post statuses and fetch the
 * profile picture. beginLogin shows a spinner and runs TwitterRequestTokenTask, whose result opens
 * a full-screen WebView dialog; TwitterAuthorizationWebViewClient watches for the callback URL and
 * starts TwitterAccessTokenTask, whose token comes back to beginLogin's callback. Every network
 * call runs in an AsyncTask's doInBackground and reports through onPostExecute on the UI thread.
 * State changes reach listeners through the CommonSink via eventsOccurred.
 */
package com.briroto.android.briroto.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CommonSink;
import com.briroto.android.lib.Debug;

import java.nio.charset.Charset;
import java.util.Enumeration;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager implements GTwitterManager
{
    private CommonSink _commonSink = new CommonSink(Helpers.staticString("TwitterManager"));
    /**
     * Decoded from Base64 string resources in the constructor, and overwritten by each new
     * TwitterManager; static so that the static task classes can read them.
     */
    private static String CONSUMER_KEY;
    private static String CONSUMER_SECRET;
    /**
     * Redirect URL sent with the request-token call; the web view client compares every loaded URL
     * against it to detect the end of authorization.
     */
    private static final String OATH_CALLBACK = "http://oauth.example/oauth_callback";

    /**
     * The four string fields mirror the preference keys "TwitterToken", "TwitterSecret",
     * "TwitterName" and "TwitterPicture"; token and secret alone decide isLoggedIn.
     */
    private String _twitterToken;
    private String _twitterSecret;
    private String _twitterName;
    private String _twitterPicture;
    /**
     * One object, updated in place by login and refreshSelf; getSelf hands it out only while
     * logged in.
     */
    private TwitterUser _self;
    /**
     * Bits gathered between refreshes: 8 after a login and 16 when the picture URL changes.
     * refreshSelf sends them together with 0x20 and then resets them; logout and stop also reset
     * them.
     */
    private int _eventFlags;

    /**
     * Exchanges a request token and the verifier from the callback URL for an access token, off
     * the UI thread. params[0] must be the RequestToken and params[1] the callback URL, in that
     * order, as TwitterAuthorizationWebViewClient passes them.
     */
    private static class TwitterAccessTokenTask extends AsyncTask<Object, String, AccessToken> {
        Context _context;
        TWCompletionCallback _callback;

        public TwitterAccessTokenTask(Context context, TWCompletionCallback callback) {
            _context = context;
            _callback = callback;
        }

        @Override
        protected AccessToken doInBackground(final Object... params) {
            try {
                RequestToken token = (RequestToken) params[0];
                String url = (String) params[1];

                // The verifier is everything following the oauth_verifier parameter
                String extractedToken = url.substring(url.indexOf("&oauth_verifier=") + 16);

                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(CONSUMER_KEY);
                builder.setOAuthConsumerSecret(CONSUMER_SECRET);
                Configuration configuration = builder.build();
                Twitter twitter = new TwitterFactory(configuration).getInstance();

                AccessToken at = twitter.getOAuthAccessToken(token, extractedToken);
                return at;
            } catch (TwitterException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(AccessToken accessToken) {
            _callback.onComplete(accessToken);

        }
    }

    /**
     * Fetches a request token tied to the callback URL, then, on the UI thread, shows the
     * authorization page for it in a dialog.
     */
    private static class TwitterRequestTokenTask extends AsyncTask<String, String, RequestToken> {
        Context _context;
        TWCompletionCallback _callback;

        public TwitterRequestTokenTask(Context context, TWCompletionCallback callback) {
            _context = context;
            _callback = callback;
        }

        @Override
        protected RequestToken doInBackground(String... params) {
            try {


                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(CONSUMER_KEY);
                builder.setOAuthConsumerSecret(CONSUMER_SECRET);
                Configuration configuration = builder.build();


                Twitter twitter = new TwitterFactory(configuration).getInstance();
                RequestToken requestToken = twitter.getOAuthRequestToken(OATH_CALLBACK);
                return requestToken;
            } catch (TwitterException e) {
                // The null return is what onPostExecute treats as failure.
                Debug.log(4, e.getErrorMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(final RequestToken requestToken) {
            // Without a token, a toast is shown and the login completes with null, so beginLogin
            // dismisses its spinner and sends its failure event.
            if (requestToken == null) {
                Toast.makeText(G.get().getApplicationContext(), R.string.twitter_login_failed, Toast.LENGTH_SHORT).show();
                _callback.onComplete(null);
            } else {
                final Dialog dialog = new Dialog(_context);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View viewGroup = inflater.inflate(R.layout.oauth_web_view, null);
                dialog.setContentView(viewGroup);
                dialog.setCancelable(true);
                // Backing out of the dialog completes the login with null, the same path as a
                // failure.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        _callback.onComplete(null);
                    }
                });

                WebView webView = (WebView) viewGroup.findViewById(R.id.webView);
                // The client gets the dialog so it can close it once the callback URL loads, and
                // gets the request token before the page loads so it can pass it to the
                // access-token task.
                TwitterAuthorizationWebViewClient callback = new TwitterAuthorizationWebViewClient(_context, _callback, dialog);
                callback.setRequestToken(requestToken);
                webView.setWebViewClient(callback);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                // Both dimensions are MATCH_PARENT so the authorization page fills the screen; the
                // params are applied once the dialog is shown.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                dialog.show();
                dialog.getWindow().setAttributes(lp);

                webView.loadUrl(requestToken.getAuthenticationURL());
            }
        }
    }

    /**
     * Inspects every resource the authorization page loads, looking for one that starts with the
     * callback URL.
     */
    private static class TwitterAuthorizationWebViewClient extends WebViewClient
    {
        private TWCompletionCallback _callback;
        private RequestToken _token;
        private Context _context;
        private Dialog _dialog;

        public TwitterAuthorizationWebViewClient(Context context, TWCompletionCallback callback, Dialog dialog)
        {
            _context = context;
            _callback = callback;
            _dialog = dialog;
        }

        public void setRequestToken(RequestToken token)
        {
            _token = token;
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            // Any load of the callback URL closes the dialog, but only a URL that carries a
            // verifier starts the token exchange.
            if(url.startsWith(OATH_CALLBACK))
            {
                _dialog.dismiss();
                if (url.contains("&oauth_verifier="))
                {
                    new TwitterAccessTokenTask(_context, _callback).execute(_token, url);
                }
            }
        }
    }

    /**
     * Receives the profile image URL, or null when the lookup failed.
     */
    interface TwitterImageListener {
        public void onUrlFetched(String url);
    }

    /**
     * Posts the invite's text as a status, using the stored access token and secret; the resulting
     * Status, or null on a TwitterException, goes to the listener on the UI thread.
     */
    private static class UpdateStatusTask extends AsyncTask<Object, String, Status> {
        private GInvite _invite;
        private UpdateStatusListener _listener;
        private String _token;
        private String _secret;

        public UpdateStatusTask(GInvite invite, UpdateStatusListener listener, String token, String secret) {
            _invite = invite;
            _listener = listener;
            _token = token;
            _secret = secret;
        }

        @Override
        protected twitter4j.Status doInBackground(Object... objects) {
            try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(CONSUMER_KEY);
                builder.setOAuthConsumerSecret(CONSUMER_SECRET);
                builder.setOAuthAccessToken(_token);
                builder.setOAuthAccessTokenSecret(_secret);
                Configuration configuration = builder.build();

                Twitter twitter = new TwitterFactory(configuration).getInstance();
                return twitter.updateStatus(_invite.getText());
            } catch (TwitterException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(twitter4j.Status status) {
            _listener.onStatusUpdated(status);
        }
    }

    /**
     * Looks up the user by getId(), which TwitterUser answers with its screen name, and returns
     * the larger profile image URL, or null on any TwitterException.
     */
    private static class GetImageTask extends AsyncTask<Object, String, String> {
        private TwitterUser _twitterUser;
        private final TwitterImageListener _listener;
        private String _token;
        private String _secret;

        public GetImageTask(TwitterUser user, TwitterImageListener listener, String token, String secret) {
            _twitterUser = user;
            _listener = listener;
            _token = token;
            _secret = secret;
        }

        @Override
        protected String doInBackground(Object... objects) {
            try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(CONSUMER_KEY);
                builder.setOAuthConsumerSecret(CONSUMER_SECRET);
                builder.setOAuthAccessToken(_token);
                builder.setOAuthAccessTokenSecret(_secret);
                Configuration configuration = builder.build();

                Twitter twitter = new TwitterFactory(configuration).getInstance();

                User user = twitter.showUser(_twitterUser.getId());
                return user.getBiggerProfileImageURL();
            } catch (TwitterException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {
            _listener.onUrlFetched(url);
        }
    }

    interface UpdateStatusListener {
        public void onStatusUpdated(Status status);
    }

    /**
     * Name and picture are read from preferences only when token and secret are both present, so a
     * logged-out start builds _self with null name and picture.
     */
    public TwitterManager() {

        CONSUMER_KEY = new String(Base64.decode(G.getStr(R.string.twitter_key), Base64.DEFAULT), Charset.forName("UTF-8"));
        CONSUMER_SECRET = new String(Base64.decode(G.getStr(R.string.twitter_secret), Base64.DEFAULT), Charset.forName("UTF-8"));
        _twitterToken = G.get().getStringPref("TwitterToken", null);
        _twitterSecret = G.get().getStringPref("TwitterSecret", null);

        if (isLoggedIn()) {
            _twitterName = G.get().getStringPref("TwitterName", null);
            _twitterPicture = G.get().getStringPref("TwitterPicture", null);
        }

        // The numeric user id is not read from preferences; it is set on _self only by a login in
        // this session.
        _self = new TwitterUser(_twitterName, _twitterPicture);
    }

    @Override
    public boolean addListener(GEventListener listener) {
        return _commonSink.addListener(listener);
    }

    @Override
    public void associateContext(long code, Object ctx) {
        _commonSink.associateContext(code, ctx);
    }

    /**
     * Shows a transparent, wrap-content progress dialog, then starts the request-token task.
     * onComplete runs on the UI thread for success, failure and cancel alike, and it first
     * dismisses the spinner.
     */
    @Override
    public void beginLogin(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewGroup = inflater.inflate(R.layout.progress_spinner, null);

        final Dialog loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        loadingDialog.setContentView(viewGroup);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(loadingDialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        loadingDialog.show();

        loadingDialog.getWindow().setAttributes(lp);

        new TwitterRequestTokenTask(context, new TWCompletionCallback() {
            @Override
            public void onComplete(AccessToken accessToken) {
                loadingDialog.dismiss();
                // On success, token, secret and screen name are stored in one commit, _self is
                // updated, event type 1 is sent, bit 8 is marked, and refreshSelf fetches the
                // picture and sends the flags. On failure or cancel, event type 2 is sent.
                if (accessToken != null) {
                    _twitterToken = accessToken.getToken();
                    G.get().putPref("TwitterToken", _twitterToken);
                    _twitterSecret = accessToken.getTokenSecret();
                    G.get().putPref("TwitterSecret", _twitterSecret);
                    _twitterName = accessToken.getScreenName();
                    G.get().putPref("TwitterName", _twitterName);
                    G.get().commitPrefs();
                    _self.setUserId(accessToken.getUserId());
                    _self.setScreenName(accessToken.getScreenName());

                    eventsOccurred(G.get().getBriroto(), 2147419537, 1, null);

                    _eventFlags |= 8;
                    refreshSelf();
                } else {
                    eventsOccurred(G.get().getBriroto(), 2147419537, 2, null);
                }
            }
        }).execute();
    }

    @Override
    public void clearContext(long code) {
        _commonSink.clearContext(code);
    }

    @Override
    public void deriveContext(GEventSink anotherSink) {
        _commonSink.deriveContext(anotherSink);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int targetType, int eventType, Object extra) {
        // This manager, wrapped, is passed along as the source of the event.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, targetType, eventType, extra);
    }

    @Override
    public Object getContext(long code) {
        return _commonSink.getContext(code);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return _commonSink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return _commonSink.getListeners();
    }

    @Override
    public GTwitterUser getSelf() {
        if (isLoggedIn()) {
            return _self;
        }

        return null;
    }

    @Override
    public boolean hasContext(long code) {
        return _commonSink.hasContext(code);
    }

    @Override
    public boolean isLoggedIn() {
        // Both token and secret must be non-empty; name and picture do not count.
        return !Helpers.isEmpty(_twitterToken) && !Helpers.isEmpty(_twitterSecret);
    }

    @Override
    public void logout() {
        // Clears the flags, the four fields and their four preferences in one commit, then sends
        // event type 4. _self keeps its old values, but getSelf returns null from now on because
        // the token is gone.
        _eventFlags = 0;
        _twitterToken = null;
        G.get().putPref("TwitterToken", null);
        _twitterSecret = null;
        G.get().putPref("TwitterSecret", null);
        _twitterName = null;
        G.get().putPref("TwitterName", null);
        _twitterPicture = null;
        G.get().putPref("TwitterPicture", null);
        G.get().commitPrefs();

        eventsOccurred(G.get().getBriroto(), 2147419537, 4, null);
    }

    @Override
    public void refreshSelf() {
        new GetImageTask(_self, new TwitterImageListener() {
            @Override
            public void onUrlFetched(String url) {
                // An empty URL is stored as null, so that it compares equal to an absent
                // preference. The preference is rewritten and bit 16 is set only when the URL
                // differs.
                _self.setPictureUrl(Helpers.isEmpty(url) ? null : url);
                if (!Helpers.safeEquals(_twitterPicture, _self.getPictureUrl())) {
                    _twitterPicture = _self.getPictureUrl();
                    G.get().putPref("TwitterPicture", _twitterPicture);
                    G.get().commitPrefs();
                    _eventFlags |= 16;
                }
                // The event is sent on every completion, even with nothing changed. Right after a
                // login it is 8|0x20 = 40, or 8|16|0x20 = 56 when the picture also changed. The
                // flags are then cleared for the next round.
                eventsOccurred(G.get().getBriroto(), 2147419537, _eventFlags | 0x20, null);
                _eventFlags = 0;
            }
        }, _twitterToken, _twitterSecret).execute();
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return _commonSink.removeListener(listener);
    }

    @Override
    public boolean shareInvite(GInvite invite) {
        // Returns true as soon as the post is started, not when it succeeds. When logged out, it
        // sends nothing and returns false.
        if (isLoggedIn()) {
            new UpdateStatusTask(invite, new UpdateStatusListener() {
                @Override
                public void onStatusUpdated(Status twitter4jStatus) {

                }
            }, _twitterToken, _twitterSecret).execute();
            return true;
        }

        return false;
    }

    @Override
    public void start() {
        // A stored login triggers a picture refresh and its event; without one, nothing happens.
        if (isLoggedIn()) {
            refreshSelf();
        }
    }

    @Override
    public void stop() {
        _eventFlags = 0;
    }

    /**
     * Receives the access token when login succeeds, or null when it fails or the dialog is
     * cancelled.
     */
    public static interface TWCompletionCallback
    {
        public void onComplete(AccessToken token);
    }
}
