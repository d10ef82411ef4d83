// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle.identity;

public class BaseIdentityTask {
    TaskFailureListener failure;
    TaskSuccessListener success;

    public BaseIdentityTask addFailureListener(TaskFailureListener listener) { failure = listener; return this; }
    public BaseIdentityTask addSuccessListener(TaskSuccessListener listener) { success = listener; return this; }
}
