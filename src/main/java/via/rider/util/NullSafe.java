package via.rider.util;

/** Reads a chain of getters, giving null where a link is null. */
public final class NullSafe {

    private NullSafe() {
    }

    public static <T> T get(SafeCall.Call<T> call) {
        return SafeCall.getOrNull(call);
    }
}
