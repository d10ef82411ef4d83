package via.rider.controllers;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

/** The map screen's top panel and resizable view, faded while the camera moves in PU_DO. */
public class ResizableViewController extends RideViews {
    public ResizableViewController(@NonNull RelativeLayout panelTop, @NonNull RelativeLayout resizableView) {
        super(panelTop, resizableView);
    }
}
