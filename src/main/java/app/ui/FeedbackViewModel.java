package app.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.q_2;

import cl.Transformer;

/**
 * Each submitFeedback queues a new request. loadingState is true from the submit until the send
 * result passes through the inner transformer.
 */
public class FeedbackViewModel extends AndroidViewModel {

    private final q_2 pendingRequest = new q_2();

    private final LiveData resultState;

    private final q_2 loadingState = new q_2();

    public FeedbackViewModel(Application application) {
        super(application);

        // Starts false so observers see a finished state before any submit.
        loadingState.m(false);

        resultState = f0_2.b(pendingRequest, new Transformer<FeedbackRequest, LiveData<Boolean>>() {
            @Override
            public LiveData<Boolean> apply(FeedbackRequest rq) {

                return f0_2.a(
                        FeedbackSender.sendFeedback(rq.userId, rq.comment, rq.shouldContact, rq.deviceInfo, rq.email),
                        new Transformer<Boolean, Boolean>() {
                            @Override
                            public Boolean apply(Boolean sent) {
                                // Cleared for success and failure alike; the sent value passes
                                // through unchanged.
                                loadingState.m(false);

                                return sent;
                            }

                        }
                );

            }
        });
    }

    public q_2 getLoadingState() {
        return loadingState;
    }

    public LiveData getResult() {
        return resultState;
    }

    public void submitFeedback(long userId, String comment, boolean shouldContact, String email, String deviceInfo) {
        // Raised before the request is queued, so the loading state covers the whole send.
        loadingState.m(true);
        pendingRequest.m(new FeedbackRequest(userId, comment, shouldContact, email, deviceInfo));
    }

    private static class FeedbackRequest {

        final long userId;
        final String comment;
        final boolean shouldContact;
        final String email;
        final String deviceInfo;

        public FeedbackRequest(long userId, String comment, boolean shouldContact, String deviceInfo, String email) {
            this.userId = userId;
            this.comment = comment;
            this.shouldContact = shouldContact;
            this.deviceInfo = deviceInfo;
            this.email = email;
        }
    }
}
