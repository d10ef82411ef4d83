/*
 * Counts the tries of one request and derives from that count whether another try is allowed and
 * how long to wait before it. The caller drives it through increaseTry, shouldRetry and getDelay.
 */
package via.rider.frontend;

/**
 * Retries of one request: up to maxRetries more tries after the first, waiting initialDelay seconds
 * times multiplier to the power of the retries already made.
 */
public class RetryPolicy {

    private final long mInitialDelayMs;
    private final int mMaxRetries;
    private final int mMultiplier;
    private int mTryCount;

    private RetryPolicy(Builder builder) {
        // The builder's seconds become milliseconds here, which is the unit getDelay returns.
        mInitialDelayMs = builder.initialDelaySec * 1000L;
        mMaxRetries = builder.maxRetries;
        mMultiplier = builder.multiplier;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void increaseTry() {
        mTryCount++;
    }

    public int getTryCount() {
        return mTryCount;
    }

    public boolean shouldRetry() {
        // With the default maxRetries of 0, this is true only before the first call to
        // increaseTry.
        return mTryCount <= mMaxRetries;
    }

    public long getDelay() {
        long delay = mInitialDelayMs;
        // The loop runs tryCount-1 times. With an initial delay of 2 s, multiplier 3 and tryCount
        // 3, the delay is 2000*3*3 = 18000 ms; a tryCount of 0 or 1 gives the initial 2000 ms.
        for (int i = 1; i < mTryCount; i++) {
            delay *= mMultiplier;
        }
        return delay;
    }

    public static class Builder {
        private long initialDelaySec = 1;
        private int maxRetries = 0;
        private int multiplier = 1;

        public Builder withInitialDelay(long seconds) {
            initialDelaySec = seconds;
            return this;
        }

        public Builder withMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder withRetryMultiplier(int multiplier) {
            this.multiplier = multiplier;
            return this;
        }

        public RetryPolicy build() {
            return new RetryPolicy(this);
        }
    }
}
