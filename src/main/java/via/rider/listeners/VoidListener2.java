/*
 * Parameterless completion callback with a single onComplete method.
 */
package via.rider.listeners;

public interface VoidListener2 {
    void onComplete();
}
