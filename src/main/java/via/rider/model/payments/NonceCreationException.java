/*
 * Checked exception carrying the cause of a failed nonce creation, plus an optional error code
 * that may be null.
 */
package via.rider.model.payments;

import androidx.annotation.Nullable;

public class NonceCreationException extends Exception {

    private Integer errorCode;

    public NonceCreationException(Throwable throwable, Integer errorCode) {
        super(throwable);
        this.errorCode = errorCode;
    }

    @Nullable
    public Integer getErrorCode() {
        return errorCode;
    }
}
