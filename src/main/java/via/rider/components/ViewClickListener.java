package via.rider.components;

import android.view.View;

/** A click listener whose subclasses override onViewClick or onViewClicked (onClick calls both in turn). */
public abstract class ViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public void onViewClick(View view) {
        onViewClicked(view);
    }

    public void onViewClicked(View view) {
    }
}
