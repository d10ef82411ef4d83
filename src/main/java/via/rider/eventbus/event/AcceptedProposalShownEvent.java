/*
 * An immutable event that carries a top and a bottom view height, set once in the constructor and
 * read through two getters.
 */
package via.rider.eventbus.event;

public class AcceptedProposalShownEvent {

    private final int topViewHeight;
    private final int bottomViewHeight;

    public AcceptedProposalShownEvent(int topViewHeight, int bottomViewHeight) {
        this.topViewHeight = topViewHeight;
        this.bottomViewHeight = bottomViewHeight;
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    public int getBottomViewHeight() {
        return bottomViewHeight;
    }
}
