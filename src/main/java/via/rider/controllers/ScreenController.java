package via.rider.controllers;

/** A part of a screen that is active while the screen shows it. */
public interface ScreenController {
    boolean isActive();
}
