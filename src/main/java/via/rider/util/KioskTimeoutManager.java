package via.rider.util;

import android.app.Activity;

import com.mparticle.MParticle;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import via.rider.RiderConstants;
import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.event.signup.LogoutSuccessEvent;
import via.rider.config.FeatureFlags;
import via.rider.dialog.CountdownDialog;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RideRepository;

/**
 * Process-wide kiosk idle handler with two flows. Idle for the inactivity timeout leads to a
 * countdown dialog and then logout. After a booking, a wait leads to a countdown dialog and then
 * logout. The lifecycle hooks do nothing unless the KioskMode flag is on.
 */
public class KioskTimeoutManager {
    static final Logger log = Logger.forClass(KioskTimeoutManager.class);

    private final PublishSubject<Long> activitySubject;

    private CountdownDialog inactivityDialog;
    private CountdownDialog afterBookingDialog;

    private Activity activity;

    private Disposable userInactivitySubscription;
    private Disposable waitAfterBookingSubscription;

    private Disposable inactivityCountdownSubscription;
    private Disposable afterBookingCountdownSubscription;

    private boolean logoutPending;
    private boolean pendingLogoutAutomatic;
    private boolean activityPaused;

    private CredentialsRepository credentialsRepository;
    private ABTestingRepository abTestingRepository;

    private static KioskTimeoutManager instance;

    RideRepository rideRepository;

    private KioskTimeoutManager() {
        // The repositories are built from the application instance, not an activity, because this
        // singleton outlives every activity it tracks.
        credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());
        abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
        rideRepository = new RideRepository(ViaRiderApplication.getInstance());
        this.activitySubject = PublishSubject.create();
    }

    /**
     * All four durations are A/B variables in seconds, falling back to RiderConstants values.
     */
    private int getAfterBookingTimeoutSeconds() {
        return abTestingRepository.getABIntegerVariable("KioskAfterBookingTimeoutDuration", RiderConstants.kioskAfterBookingTimeoutSec);
    }

    private int getAfterBookingCountdownSeconds() {
        return abTestingRepository.getABIntegerVariable("KioskCountdownDurationAfterBooking", RiderConstants.kioskCountdownAfterBookingSec);
    }

    private int getInactivityCountdownSeconds() {
        return abTestingRepository.getABIntegerVariable("KioskCountdownDurationAfterInactivity", RiderConstants.kioskCountdownAfterInactivitySec);
    }

    private int getInactivityTimeoutSeconds() {
        return abTestingRepository.getABIntegerVariable("KioskInactivityTimeoutDuration", RiderConstants.kioskInactivityTimeoutSec);
    }

    private Observable<Long> createInactivityObservable() {
        return activitySubject
                .debounce(getInactivityTimeoutSeconds(), TimeUnit.SECONDS)
                .doOnNext(tick -> {
                    log.debug("idle");
                });
    }

    private void dismissAfterBookingDialog() {
        if (afterBookingDialog != null) {
            afterBookingDialog.dismiss();
        }
    }

    private Completable createDialogDelay() {
        // The 120 ms branch is taken only when the keyboard was showing and has just been hidden.
        if (activity != null && !activity.isFinishing() && KeyboardVisibilityUtils.isKeyboardVisible(activity)) {
            KeyboardUtils.hideKeyboard(activity);
            return Completable.timer(
                    120,
                    TimeUnit.MILLISECONDS,
                    AndroidSchedulers.mainThread());
        } else {
            return Completable.complete().observeOn(AndroidSchedulers.mainThread());
        }
    }

    private void dismissInactivityDialog() {
        if (inactivityDialog != null) {
            inactivityDialog.dismiss();
        }
    }

    private boolean isLoggedIn() {
        // This needs both an attached activity and stored credentials. After logout clears the
        // activity it reads false until the next resume.
        return activity != null && credentialsRepository.getCredentials().isPresent();
    }

    private void startAfterBookingCountdown() {
        log.debug("startAfterBookingCountdownTimer");
        // This cancels any earlier countdown first, so at most one after-booking countdown runs.
        stopAfterBookingCountdown();
        // The value is read once so the dialog's figure and the timer use the same number even if
        // the A/B value changes.
        final int afterBookingCountdownSeconds = getAfterBookingCountdownSeconds();
        afterBookingCountdownSubscription = Completable.timer(afterBookingCountdownSeconds, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // The dialog is not dismissed here. logout dismisses both dialogs itself.
                    logout(true);
                    log.debug("startAfterBookingCountdownTimer, LOGOUT, out of time");
                })
                .doOnSubscribe(tick -> showAfterBookingCountdownDialog(afterBookingCountdownSeconds))
                .doOnError((Consumer<Throwable>) error -> {
                    // A failing timer also logs out, so an error never leaves the kiosk signed in.
                    logout(true);
                    log.debug("startAfterBookingCountdownTimer, Error");
                })
                .subscribe();
    }

    private void startInactivityCountdown() {
        log.debug("startInactivityCountdownTimer");
        // This cancels any earlier countdown first, so repeated idle ticks don't stack timers.
        stopInactivityCountdown();
        final int inactivityCountdownSeconds = getInactivityCountdownSeconds();
        inactivityCountdownSubscription = Completable.timer(inactivityCountdownSeconds, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    logout(true);
                    log.debug("startInactivityCountdownTimer, LOGOUT, out of time");
                })
                .doOnSubscribe(tick -> {
                    // The activity may have finished or been cleared since the countdown began, so
                    // it is checked again before showing UI.
                    if (activity != null && !activity.isFinishing()) {
                        showUserInactivityCountdownDialog(inactivityCountdownSeconds);
                    }
                })
                .doOnError((Consumer<Throwable>) error -> {
                    logout(true);
                    log.debug("startInactivityCountdownTimer, Error");
                })
                .subscribe();
    }

    final void stopAfterBookingCountdown() {
        log.debug("stopAfterBookingCountdownTimer");
        // The field is cleared only while the subscription is still active. One that already ended
        // stays referenced, but this check treats it as stopped either way.
        if (afterBookingCountdownSubscription != null && !afterBookingCountdownSubscription.isDisposed()) {
            afterBookingCountdownSubscription.dispose();
            afterBookingCountdownSubscription = null;
        }
    }

    final void stopInactivityCountdown() {
        log.debug("stopInactivityCountdownTimer");
        if (inactivityCountdownSubscription != null && !inactivityCountdownSubscription.isDisposed()) {
            inactivityCountdownSubscription.dispose();
            inactivityCountdownSubscription = null;
        }
    }

    private void stopUserInactivityTimer() {
        log.debug("stopUserInactivityTimer");
        if (userInactivitySubscription != null && !userInactivitySubscription.isDisposed()) {
            userInactivitySubscription.dispose();
            userInactivitySubscription = null;
        }
    }

    public void reportUserActivity() {
        if (isLoggedIn()) {
            // Nothing is emitted when logged out, so no idle period can begin without a user.
            activitySubject.onNext(1L); // value not used
        }
    }

    public void startUserInactivityMonitoring() {
        log.debug("startUserInactivityMonitoring");

        //If the subscription is already set, don't try to reinitialise it.
        if (userInactivitySubscription != null && !userInactivitySubscription.isDisposed()) {
            return;
        }

        // Each idle tick starts the countdown and, 100 ms later, calls reportUserActivity. That
        // feeds the subject again, so a new idle period begins even with no touch input.
        userInactivitySubscription = createInactivityObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(tick -> startInactivityCountdown())
                .doOnError(error -> log.debug("error: " + error))
                .map(tick -> Completable.timer(100, TimeUnit.MILLISECONDS)
                        .doOnComplete(this::reportUserActivity)
                        .subscribe())
                .subscribe();
    }

    public void startWaitAfterBookingTimer() {
        log.debug("startWaitAfterBookingTimer");
        // Idle monitoring is stopped first so the inactivity dialog cannot appear during the
        // booking flow. A repeated call restarts the wait from zero.
        stopUserInactivityTimer();
        stopWaitAfterBooking();
        waitAfterBookingSubscription = Completable.timer(getAfterBookingTimeoutSeconds(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnComplete(this::startAfterBookingCountdown)
                .doOnError((Consumer<Throwable>) error -> log.debug("error: " + error))
                .subscribe();
    }

    public void stopUserInactivityMonitoring() {
        log.debug("stopUserInactivityMonitoring");

        // All four timers are cancelled, but open dialogs are left as they are.
        stopUserInactivityTimer();
        stopInactivityCountdown();
        stopWaitAfterBooking();
        stopAfterBookingCountdown();
    }

    public void stopWaitAfterBooking() {
        log.debug("stopWaitAfterBooking");
        if (waitAfterBookingSubscription != null && !waitAfterBookingSubscription.isDisposed()) {
            waitAfterBookingSubscription.dispose();
            waitAfterBookingSubscription = null;
        }
    }

    public static KioskTimeoutManager getInstance() {
        // The single instance is created on the first call.
        if (instance == null) {
            instance = new KioskTimeoutManager();
        }
        return instance;
    }

    public void onActivityResumed(Activity activity) {
        if (FeatureFlags.KioskMode.isEnabled()) {
            log.debug("onActivityResume " + activity.getClass().getName());
            activityPaused = false;
            this.activity = activity;
            // A logout requested while the activity was paused is carried out now that an activity
            // is visible again.
            if (logoutPending) {
                logout(true);
            } else if (isLoggedIn()) {
                startUserInactivityMonitoring();
            } else {
                // With no credentials, the activity is not kept, so no timer or dialog can target
                // it.
                this.activity = null;
                stopUserInactivityMonitoring();
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        if (FeatureFlags.KioskMode.isEnabled()) {
            log.debug("onActivityDestroy " + activity.getClass().getName());
            // Activities are matched by class name, so a recreated instance of the tracked class
            // counts as the same one. Events for any other activity are ignored.
            if (this.activity != null && this.activity.getClass().getName().equals(activity.getClass().getName())) {
                activityPaused = false;
                if (isLoggedIn()) {
                    stopUserInactivityMonitoring();
                }
                this.activity = null;
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        if (FeatureFlags.KioskMode.isEnabled()) {
            log.debug("onActivityPause " + activity.getClass().getName());
            // Only the tracked activity sets the pause flag; logout is deferred while it is set.
            if (this.activity != null && this.activity.getClass().getName().equals(activity.getClass().getName())) {
                activityPaused = true;
            }
        }
    }

    public boolean isInactivityDialogShowing() {
        return (inactivityDialog != null && inactivityDialog.isShowing());
    }

    private void showUserInactivityCountdownDialog(int countdown) {
        if (activity != null && !activity.isFinishing()) {
            inactivityDialog = new CountdownDialog(
                    activity,
                    CountdownDialog.CountdownDialogType.INACTIVITY,
                    countdown,
                    new InactivityCountdownListener(this));
            log.debug("showUserInactivityCountdownDialog");
            Analytics.logEvent("kiosk_inactivity_logout_impression");
            showDialog(inactivityDialog);
        }
    }

    public void logout(boolean isAutomaticLogout) {
        // While paused, the logout is only recorded and is replayed from onActivityResumed.
        if (activityPaused) {
            log.debug("logout, wait");
            if (!logoutPending) {
                pendingLogoutAutomatic = isAutomaticLogout;
            }
            logoutPending = true;
        } else {
            log.debug("logout");
            final boolean automatic = logoutPending ? pendingLogoutAutomatic : isAutomaticLogout;
            logoutPending = false;

            stopUserInactivityMonitoring();

            dismissInactivityDialog();
            dismissAfterBookingDialog();

            // The restart is skipped when no live activity is attached; the timers and dialogs are
            // still torn down.
            if (activity != null && !activity.isFinishing()) {
                UiUtils.resetAndRestart(activity, false);
            }

            // Clearing the activity makes isLoggedIn false until the next resume.
            this.activity = null;
            // The event is tracked once, when the logout is carried out, with the original reason.
            EventTracker.track(new LogoutSuccessEvent(automatic
                    ? LogoutSuccessEvent.LogoutReason.Auto
                    : LogoutSuccessEvent.LogoutReason.Manual));
        }
    }

    private void showDialog(CountdownDialog dialog) {
        createDialogDelay()
                .doOnComplete(() -> {
                    // The activity is checked again because it may have finished or been cleared
                    // while waiting.
                    if (activity != null && !activity.isFinishing() && dialog != null) {
                        log.debug("showDialog success");
                        dialog.show();
                    }
                })
                .doOnError((Consumer<Throwable>) error -> {
                    // On error the dialog is still shown, so a failed wait never suppresses the
                    // logout warning.
                    log.debug("showDialog error: " + error);
                    if (activity != null && !activity.isFinishing() && dialog != null) {
                        dialog.show();
                    }
                })
                .subscribe();
    }

    private void showAfterBookingCountdownDialog(int countdown) {
        if (activity != null && !activity.isFinishing()) {
            afterBookingDialog = new CountdownDialog(
                    activity,
                    CountdownDialog.CountdownDialogType.AFTER_BOOKING,
                    countdown,
                    new AfterBookingCountdownListener(this));
            log.debug("showAfterBookingCountdownDialog");
            Analytics.logEventWithAttributes("kiosk_completed_booking_logout_impression", MParticle.EventType.Other, new RideIdParams(this));
            showDialog(afterBookingDialog);
        }
    }

    /** The tracked activity is in front again: a deferred logout may now run. */
    public void unlockPause() {
        activityPaused = false;
        if (logoutPending) {
            logout(true);
        }
    }

    /** Starts watching for inactivity again when a rider is logged in. */
    public void scheduleInactivityCheck() {
        if (isLoggedIn()) {
            startUserInactivityMonitoring();
        }
    }
}
