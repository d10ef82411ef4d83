package via.rider.exception;

import android.content.Context;

import via.rider.util.Logger;

/** Reports handled errors and breadcrumbs of the app run to the log of the error report. */
public class ErrorReporter {

    private static final Logger logger = Logger.forClass(ErrorReporter.class);
    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        logger.info("ErrorReporter: started for " + this.context.getPackageName());
    }

    public void log(String breadcrumb) {
        logger.info("breadcrumb: " + breadcrumb);
    }

    public void logMessage(String message) {
        logger.error("message: " + message);
    }

    public void logException(Throwable t) {
        report(t);
    }

    public void report(String message) {
        logger.error("reported: " + message);
    }

    /** Keys, the user id and the email go with the reports that follow. */
    public void setCustomKey(String key, Object value) {
        logger.error("key: " + key + "=" + value);
    }

    public void setUserId(String userId) {
        logger.error("user id: " + userId);
    }

    public void setUserEmail(String email) {
        logger.error("user email: " + email);
    }

    public void report(Throwable t) {
        logger.error("reported: " + t, t);
    }
}
