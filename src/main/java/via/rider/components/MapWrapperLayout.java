package via.rider.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map view. It knows where the markers and the shown info window stand on screen,
 * turns a touch on the info window into an info-window touch (the bubble toggles between
 * collapsed and expanded) and keeps touches from the map while gestures are off.
 */
public class MapWrapperLayout extends FrameLayout {

    public interface OnMapDragListener {
        void onMapDrag(boolean dragging);
    }

    public interface OnInfoWindowTouchListener {
        void onInfoWindowTouch(boolean expanded);
    }

    private GoogleMap map;
    /** Distance in px from a marker's anchor to the bottom of its info window (the marker's height). */
    private int bottomOffsetPixels;
    private Marker infoWindowMarker;
    private View infoWindow;
    private boolean infoWindowClickable = true;
    private boolean infoWindowExpanded;
    private boolean gesturesEnabled = true;
    private OnInfoWindowTouchListener infoWindowTouchListener;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /** The marker whose info window is shown, with that window's view; null marker for none. */
    public void setMarkerWithInfoWindow(@Nullable Marker marker, @Nullable View infoWindow) {
        this.infoWindowMarker = marker;
        this.infoWindow = infoWindow;
        infoWindowExpanded = false;
    }

    public void setInfoWindowClickable(boolean clickable) {
        infoWindowClickable = clickable;
    }

    public void setInfoWindowTouchistener(@Nullable OnInfoWindowTouchListener listener) {
        infoWindowTouchListener = listener;
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    /** Draws the shown info window again (its content may have changed); drops it once closed. */
    public void refreshInfoWindow() {
        if (infoWindowMarker == null) {
            return;
        }
        if (infoWindowMarker.isInfoWindowShown()) {
            infoWindowMarker.showInfoWindow();
        } else {
            setMarkerWithInfoWindow(null, null);
        }
    }

    /** The screen area of the shown info window, null when none is shown. */
    @Nullable
    public Rect getInfoWindowRect() {
        if (map == null || infoWindowMarker == null || infoWindow == null || !infoWindowMarker.isInfoWindowShown()) {
            return null;
        }
        infoWindow.measure(0, 0);
        Point point = map.getProjection().toScreenLocation(infoWindowMarker.getPosition());
        int halfWidth = infoWindow.getMeasuredWidth() / 2;
        int bottom = point.y - bottomOffsetPixels;
        return new Rect(point.x - halfWidth, bottom - infoWindow.getMeasuredHeight(), point.x + halfWidth, bottom);
    }

    /** The screen area of a visible marker (its anchor at the bottom centre), null for none. */
    @Nullable
    public Rect getMarkerRect(@Nullable Marker marker) {
        if (map == null || marker == null || !marker.isVisible()) {
            return null;
        }
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        int half = bottomOffsetPixels / 2;
        return new Rect(point.x - half, point.y - bottomOffsetPixels, point.x + half, point.y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect infoWindowRect = getInfoWindowRect();
        if (infoWindowRect != null && infoWindowRect.contains((int) ev.getX(), (int) ev.getY())) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && infoWindowTouchListener != null) {
                infoWindowTouchListener.onInfoWindowTouch(infoWindowExpanded);
                infoWindowExpanded = !infoWindowExpanded;
            }
            if (!infoWindowClickable) {
                return true;
            }
        }
        return gesturesEnabled ? super.dispatchTouchEvent(ev) : true;
    }
}
