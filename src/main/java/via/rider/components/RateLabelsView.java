/*
 * Builds one CheckBox per label in a vertical list and reports the texts of the ticked boxes in
 * list order. The expanded flag survives setLabels, so a new list shows collapsed or expanded just
 * as the old one did.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels a rider can tick about a rating (e.g. "clean van"); collapsed, only the first
 * COLLAPSED_COUNT show.
 */
public class RateLabelsView extends LinearLayout {
    /**
     * With 5 labels collapsed, boxes 0 to 2 show and boxes 3 and 4 are GONE.
     */
    static final int COLLAPSED_COUNT = 3;

    /**
     * Starts true, so every label shows until setExpanded(false) is called.
     */
    private boolean expanded = true;

    public RateLabelsView(Context context) {
        this(context, null);
    }

    public RateLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Replaces the labels; none is ticked. */
    public void setLabels(List<String> labels) {
        removeAllViews();
        // A null list leaves the view empty.
        if (labels != null) {
            for (String label : labels) {
                CheckBox box = new CheckBox(getContext());
                box.setText(label);
                addView(box);
            }
        }
        setExpanded(expanded);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded || i < COLLAPSED_COUNT ? VISIBLE : GONE);
        }
    }

    public List<String> getSelectedLabels() {
        List<String> selected = new ArrayList<>();
        // Ticked boxes hidden by collapsing still count, since only isChecked is read. Each child
        // is cast to CheckBox, which holds as long as setLabels is the only code that adds
        // children.
        for (int i = 0; i < getChildCount(); i++) {
            CheckBox box = (CheckBox) getChildAt(i);
            if (box.isChecked()) {
                selected.add(box.getText().toString());
            }
        }
        return selected;
    }
}
