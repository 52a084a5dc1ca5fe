/*
 * Exposes one feedback submission as two LiveData streams: a loading flag and the send result.
 * submitFeedback raises the flag and pushes a request. switchMap turns each request into a fresh
 * FeedbackSender call, and the map on its result clears the flag and passes the boolean through.
 * Because switchMap follows only the newest request, an earlier request's result is dropped once a
 * later one is pushed.
 */
package app.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

public class FeedbackViewModel extends AndroidViewModel {

    /**
     * Each new value triggers one send, but switchMap listens to this source only while
     * resultState has an active observer. So getResult must be observed for the send to start.
     */
    private final MutableLiveData pendingRequest = new MutableLiveData();

    private final LiveData resultState;

    private final MutableLiveData loadingState = new MutableLiveData();

    public FeedbackViewModel(Application application) {
        super(application);

        // Starts false so the UI shows idle before any submission.
        loadingState.setValue(false);

        resultState = Transformations.switchMap(pendingRequest, new Function<FeedbackRequest, LiveData<Boolean>>() {
            @Override
            public LiveData<Boolean> apply(FeedbackRequest rq) {

                return Transformations.map(
                        FeedbackSender.sendFeedback(rq.userId, rq.comment, rq.shouldContact, rq.email, rq.deviceInfo),
                        new Function<Boolean, Boolean>() {
                            @Override
                            public Boolean apply(Boolean sent) {
                                // Runs when the send result arrives. The flag stays true if no one
                                // is observing resultState.
                                loadingState.setValue(false);

                                return sent;
                            }

                        }
                );

            }
        });
    }

    public MutableLiveData getLoadingState() {
        return loadingState;
    }

    public LiveData getResult() {
        return resultState;
    }

    public void submitFeedback(long userId, String comment, boolean shouldContact, String email, String deviceInfo) {
        // The flag is raised before the request is pushed, so it is already true when the send
        // starts.
        loadingState.setValue(true);
        pendingRequest.setValue(new FeedbackRequest(userId, comment, shouldContact, email, deviceInfo));
    }

    /**
     * Immutable snapshot of one submission's fields, carried from submitFeedback to the switchMap
     * function.
     */
    private static class FeedbackRequest {

        final long userId;
        final String comment;
        final boolean shouldContact;
        final String email;
        final String deviceInfo;

        public FeedbackRequest(long userId, String comment, boolean shouldContact, String email, String deviceInfo) {
            this.userId = userId;
            this.comment = comment;
            this.shouldContact = shouldContact;
            this.deviceInfo = deviceInfo;
            this.email = email;
        }
    }
}
