// Stand-in for the help-desk core library (not served): holds the identity that support requests are made as.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private volatile Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
