package via.rider.model;

import com.mparticle.AttributionResult;

/** The outcome of the deep-link attribution at start: its result (null on failure) and whether a link was clicked. */
public class MParticleDeeplink {

    private final AttributionResult result;
    private final boolean clicked;

    public MParticleDeeplink(AttributionResult result, boolean clicked) {
        this.result = result;
        this.clicked = clicked;
    }
}
