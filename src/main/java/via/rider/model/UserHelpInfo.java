/*
 * Holds one rider's help and feedback state as a Jackson-mapped object. The annotation reads
 * fields directly and hides getters, so fields without getters, such as seen and showHelp, still
 * go into the JSON and come back from it.
 */
package via.rider.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/** Per-rider help flags: the ride help is about, dialogs seen, rides to ask feedback for. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class UserHelpInfo {

    private long userId;
    /**
     * The ride ids start at -1 rather than null to mark that no ride is recorded.
     */
    private Long rideId = -1L;
    private Long feedbackRideId = -1L;
    private Long lastRideId = -1L;
    private boolean creditDialogShown;
    private boolean seen;
    private boolean showHelp = true;

    /**
     * This package-private no-argument constructor lets Jackson create an instance before it fills
     * the fields.
     */
    UserHelpInfo() {
    }

    public UserHelpInfo(long userId) {
        this.userId = userId;
    }

    public long getUserId() { return userId; }
    public Long getRideId() { return rideId; }
    public void setRideId(Long rideId) { this.rideId = rideId; }
    public void setFeedbackRideId(Long id) { this.feedbackRideId = id; }
    public void setLastRideId(Long id) { this.lastRideId = id; }
    public boolean isCreditDialogShown() { return creditDialogShown; }
    public void setCreditDialogShown(boolean shown) { this.creditDialogShown = shown; }
    public void setSeen(boolean seen) { this.seen = seen; }
    public void setShowHelp(boolean showHelp) { this.showHelp = showHelp; }
}
