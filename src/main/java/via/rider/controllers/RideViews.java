/*
 * Shows and hides the top and bottom ride panels around map camera moves, based on the current
 * booking phase. Phase changes come through setBookingPhase, setRideMode or an event-bus event
 * delivered on the main thread, and all of them route through onBookingPhaseChange, which stores
 * the phase. Panels fade out only when a camera move with reason 1 starts in PU_DO, and fade back
 * in when the move finishes or the phase leaves PU_DO.
 */
package via.rider.controllers;

import via.rider.eventbus.event.RideMode;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.eventbus.event.BookingPhase;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.util.FadeUtils;
import via.rider.util.Logger;

public class RideViews extends BaseRideController implements ApiAvailableTask {

    private static final Logger logger = Logger.forClass(RideViews.class);

    private RelativeLayout panelTop;

    private RelativeLayout panelBottom;

    /**
     * Starts at NONE, so camera moves fade nothing until a PU_DO phase is set.
     */
    private BookingPhase bookingPhase = BookingPhase.NONE;

    public RideViews(@NonNull final RelativeLayout panelTop, @NonNull final RelativeLayout panelBottom) {
        this.panelTop = panelTop;
        this.panelBottom = panelBottom;
    }

    public void setBookingPhase(final BookingPhase bookingPhase) {
        logger.info("RideViews: Set new booking phase: " + bookingPhase);
        onBookingPhaseChange(bookingPhase);
    }

    @Override
    public void onCameraMoveFinished() {
        logger.info("RideViews: onCameraMoveFinished()");
        FadeUtils.fadeIn(panelTop);
        FadeUtils.fadeIn(panelBottom);
    }

    public BookingPhase getBookingPhase () {
        return bookingPhase;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookingPhaseChange(final BookingPhase phase) {
        logger.info("RideViews: Booking phase: "+ phase);
        // Entering PU_DO leaves the panels as they are; any other phase fades both in, undoing a
        // fade-out left over from a PU_DO camera move.
        if (!phase.equals(BookingPhase.PU_DO)) {
            FadeUtils.fadeIn(panelTop);
            FadeUtils.fadeIn(panelBottom);
        }
        bookingPhase = phase;
    }

    @Override
    public void onCameraMoveStarted(int reason) {

        logger.info("RideViews: onCameraMoveStarted(). Reason = " + reason + " BookingPhase = " + bookingPhase);

        if (bookingPhase.equals(BookingPhase.PU_DO) && reason == 1) {
            FadeUtils.fadeOut(panelTop);
            FadeUtils.fadeOut(panelBottom);
        }
    }

    @Override
    protected boolean isRideViewEnabled() {
        return true;
    }

    /** PU_DO keeps the camera-move fading; any other mode shows both panels. */
    public void setRideMode(RideMode mode) {
        setBookingPhase(RideMode.PU_DO.equals(mode) ? BookingPhase.PU_DO : BookingPhase.NONE);
    }
}
