package via.rider.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import via.rider.frontend.entity.ride.FeedbackAnswer;

/** Receives the rider's review of a ride (rating, text, answers and tip), or its dismissal. */
public interface RideRateListener {
    void onRateSubmit(@Nullable Integer rate, @Nullable String message, @Nullable List<FeedbackAnswer> answers,
                      @Nullable Integer tipPercents, @Nullable Integer tipCents, @Nullable String currency,
                      @Nullable String referenceNumber, @NonNull String appVersion, @Nullable Boolean optOut);

    void onRateDismissed();
}
