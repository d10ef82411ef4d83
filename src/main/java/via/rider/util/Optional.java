package via.rider.util;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * An instance never holds null, so empty means value == null. It is Serializable, so serializing
 * one also needs the held value to be serializable.
 */
public final class Optional<T> implements Serializable {

    /**
     * One shared empty instance is handed out under any type, which is sound because it holds no
     * value.
     */
    private static final Optional<?> EMPTY = new Optional<>();
    private final T value;

    private Optional() {
        this.value = null;
    }

    private Optional(T value) {
        // of(null) throws NullPointerException here, so values that may be null must go through
        // ofNullable.
        this.value = Objects.requireNonNull(value);
    }

    /**
     * Returns an empty {@code Optional} instance.
     */
    public static <T> Optional<T> empty() {
        @SuppressWarnings("unchecked")
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    /**
     * Returns an {@code Optional} with the specified present non-null value.
     */
    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    /**
     * Returns an {@code Optional} describing the specified value, if non-null, otherwise returns an empty {@code Optional}.
     */
    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }

    /**
     * If a value is present , returns the value, otherwise throws {@code NoSuchElementException}.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * If a value is present, returns {@code true},otherwise {@code false}.
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * If a value is present ,returns the value,otherwise returns {@code other}.
     */
    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Optional)) {
            return false;
        }

        Optional<?> other = (Optional<?>) obj;
        // Two empties are equal, and present values compare by their own equals.
        return value == other.value || (value != null && value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // Empty hashes to 0, and a present value hashes like the value itself.
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return value != null
                ? String.format("Optional[%s]", value)
                : "Optional.empty";
    }
}
