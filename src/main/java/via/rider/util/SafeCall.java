/*
 * Every entry point ends in call(Call, T): get, getOrNull, orNull and the one-argument call pass
 * null as the default, getOrDefault passes its own, and of and optional wrap the result with
 * Optional.ofNullable. A thrown exception and a null value therefore both give the default.
 */
package via.rider.util;

/** Runs a chain of getters and turns any exception on the way (a null link) into no value. */
public final class SafeCall {

    private SafeCall() {
    }

    public interface Call<T> {
        T call() throws Exception;
    }

    public static <T> T call(Call<T> call) {
        return call(call, null);
    }

    /**
     * Only Exception is caught, so an Error still propagates. For example, call(() ->
     * ride.getDriver().getName(), "") with a null driver throws a NullPointerException inside and
     * returns "".
     */
    public static <T> T call(Call<T> call, T defValue) {
        try {
            T value = call.call();
            return value == null ? defValue : value;
        } catch (Exception e) {
            return defValue;
        }
    }

    public static <T> T get(Call<T> call) { return call(call, null); }
    public static <T> T getOrNull(Call<T> call) { return call(call, null); }
    public static <T> T orNull(Call<T> call) { return call(call, null); }
    public static <T> T getOrDefault(Call<T> call, T defValue) { return call(call, defValue); }

    public static <T> Optional<T> of(Call<T> call) {
        return Optional.ofNullable(call(call, null));
    }

    public static <T> Optional<T> optional(Call<T> call) {
        return of(call);
    }

    public static boolean isInstanceOf(Object value, Class<?> type) {
        return type.isInstance(value);
    }

    /**
     * With no types given, or with a null value, no isInstance check succeeds and the result is
     * false.
     */
    public static boolean isAnyOf(Object value, Class<?>... types) {
        for (Class<?> type : types) {
            if (type.isInstance(value)) {
                return true;
            }
        }
        return false;
    }
}
