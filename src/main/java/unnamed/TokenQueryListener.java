package unnamed;

import com.briroto.android.lib.Debug;
import com.briroto.android.push.FcmTokenFetcher;
import com.briroto.android.push.TokenSuccessListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

/**
 * Completion of FcmTokenFetcher's token query (R8 lambda): a token is handed on to
 * TokenSuccessListener, a failure is only logged.
 */
public final class TokenQueryListener implements OnCompleteListener<String> {

    private final FcmTokenFetcher fetcher;
    private final FirebaseApp app;

    public TokenQueryListener(FcmTokenFetcher fetcher, FirebaseApp app) {
        this.fetcher = fetcher;
        this.app = app;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            new TokenSuccessListener().onSuccess(task.getResult());
        } else {
            Debug.log(4, "Querying Firebase Token failed");
        }
    }
}
