/*
 * Keeps one WavInfo object under a single key in its own preferences file; save overwrites the
 * stored value and getWavInfo reads back whatever was saved last.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.wav.WavInfo;

/** The rider's wheelchair-accessible (WAV) service as the server last returned it. */
public class WavRepository extends BaseRepository {

    private static final String WAV_INFO = "via.rider.repository.WAV_INFO";

    public WavRepository(Context context) {
        super(context, "via.rider.repository.WAV_PREFS");
    }

    public void save(WavInfo wavInfo) {
        saveObject(WAV_INFO, wavInfo);
    }

    public WavInfo getWavInfo() {
        return getObject(WAV_INFO, WavInfo.class);
    }
}
