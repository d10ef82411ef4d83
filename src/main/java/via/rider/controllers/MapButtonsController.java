package via.rider.controllers;

/** A map screen part the screen holds a field for; it calls nothing on it. */
public class MapButtonsController {
}
