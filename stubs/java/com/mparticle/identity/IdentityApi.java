// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle.identity;

public class IdentityApi {
    private MParticleUser currentUser;

    /** Without a request no user is known; with one it becomes the current user and the task hears success. */
    public void identify(IdentityApiRequest request, BaseIdentityTask task) {
        if (request != null) {
            currentUser = request.apply(new MParticleUser());
        }
        if (task != null && task.success != null) {
            task.success.onSuccess(new IdentityApiResult(currentUser));
        }
    }

    public MParticleUser getCurrentUser() {
        return currentUser;
    }

    public void modify(IdentityApiRequest request) {
        if (currentUser != null) {
            request.apply(currentUser);
        }
    }
}
