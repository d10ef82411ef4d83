package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import via.rider.model.ZoomType;
import viavan.rider.R;

/** Switches the proposal map between the whole trip and the way to the pickup; its icon shows the zoom it offers next. */
public class ProposalZoomButton extends AppCompatImageButton {

    private ZoomType zoomType = ZoomType.ORIGIN_DESTINATION;

    public ProposalZoomButton(Context context) {
        this(context, null);
    }

    public ProposalZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZoomType(zoomType);
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
        boolean wholeTrip = zoomType == ZoomType.ORIGIN_DESTINATION;
        setImageResource(wholeTrip ? R.drawable.ic_proposal_zoom_pickup : R.drawable.ic_proposal_zoom_trip);
        setContentDescription(getContext().getString(wholeTrip ? R.string.talkback_proposal_zoom_pickup : R.string.talkback_proposal_zoom_trip));
    }
}
