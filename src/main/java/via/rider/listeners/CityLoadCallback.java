package via.rider.listeners;

/** Told whether the city of the rider's location could be loaded. */
public interface CityLoadCallback {
    void onCityLoaded(boolean loaded);
}
