package via.rider.components;

/** A dialog the screens keep a handle on: whether it shows, and closing it. */
public abstract class GenericDialog {

    public abstract boolean isShowing();

    public abstract void close();

    /** Dismisses unless the dialog's window is already gone. */
    public abstract void dismissSafely();
}
