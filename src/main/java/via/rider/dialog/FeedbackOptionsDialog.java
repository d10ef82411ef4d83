/*
 * Builds its whole view in code as a vertical list: a header, one button per server option, and a
 * skip button last. Option taps only notify the listener and leave the dialog open. Skip hides the
 * dialog first, then notifies.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import via.rider.frontend.entity.ride.FeedbackOptions;
import via.rider.frontend.entity.ride.RatingOption;
import viavan.rider.R;

/** After a rating: what the ride's rating was about, as the server's options; or skip. */
public class FeedbackOptionsDialog extends Dialog {

    public interface Listener {
        void onOptionSelected(RatingOption option);

        void onSkipped();
    }

    /**
     * Kept so hideDialog can check whether the screen is finishing.
     */
    private final Activity activity;

    public FeedbackOptionsDialog(Activity activity, FeedbackOptions options, Listener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.manual_selection_padding);
        layout.setPadding(padding, padding, padding, padding);
        TextView header = new TextView(activity);
        header.setText(R.string.feedback_options_title);
        layout.addView(header);
        // Buttons follow the order of options.getOptions(), so an empty list leaves only the
        // header and skip.
        for (RatingOption option : options.getOptions()) {
            Button button = new Button(activity);
            button.setText(option.getTitle());
            button.setOnClickListener(v -> listener.onOptionSelected(option));
            layout.addView(button);
        }
        Button skip = new Button(activity);
        skip.setText(R.string.feedback_options_skip);
        skip.setOnClickListener(v -> {
            // The skip listener still runs when hideDialog did nothing because the dialog was not
            // showing or the activity was finishing.
            hideDialog();
            listener.onSkipped();
        });
        layout.addView(skip);
        setContentView(layout);
    }

    /** Closes the dialog unless its screen is already going. */
    public void hideDialog() {
        if (isShowing() && !activity.isFinishing()) {
            dismiss();
        }
    }
}
