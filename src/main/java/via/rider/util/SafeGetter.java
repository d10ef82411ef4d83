package via.rider.util;

/** Reads a chain of getters, giving a default where a link fails. */
public final class SafeGetter {

    private SafeGetter() {
    }

    public static <T> T get(SafeCall.Call<T> call, T defValue) {
        return SafeCall.getOrDefault(call, defValue);
    }
}
