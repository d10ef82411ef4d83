package via.rider.interfaces;

/** A screen that shows or hides its progress layout. */
public interface ProgressHost {
    void setProgressVisible(boolean toShow);
}
