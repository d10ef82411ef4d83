/*
 * Full-screen dialog shown after a prescheduled ride is booked, displaying the response's title,
 * message and button text. The constructor chooses the message: for a RESERVED confirmation,
 * buildMessage fills time placeholders in the server text and bolds them; otherwise the message is
 * used as received. onCreate inflates the layout, binds the three values and dismisses the dialog
 * when the button is tapped.
 */
package via.rider.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.NonNull;

import java.util.Date;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.response.PrescheduledBookResponse;
import via.rider.util.SafeCall;
import via.rider.util.DateFormatter;
import via.rider.util.FontUtils;

import viavan.rider.R;

/**
 * A dialog that pops up after booking prescheduled ride.
 */
public class PreScheduleConfirmationDialog extends Dialog {
    /**
     * All three display values are captured once in the constructor; onCreate only binds them.
     */
    private final String title;
    private final SpannableString message;
    private final String buttonText;
    private CustomButton gotItButton;
    private CustomTextView titleView;
    private CustomTextView messageView;

    /**
     * Prescheduled book returned response.
     */
    public PreScheduleConfirmationDialog(@NonNull Context context, PrescheduledBookResponse response) {
        super(context, R.style.DialogFullScreen);
        title = response.getTitle();
        // Only RESERVED confirmations have placeholders expanded; any other type shows the raw
        // message, placeholders included.
        if (ConfirmationType.RESERVED.equals(response.getConfirmationType())) {
            this.message = buildMessage(response);
        } else {
            this.message = new SpannableString(response.getResponseMessage());
        }
        buttonText = response.getResponseButtonText();

    }

    /**
     * Replaces at most one pickup and one drop-off placeholder with formatted times, then bolds
     * the inserted text. For example, with "Pickup {pickup_time}" and a start timestamp of 60
     * seconds, the time is formatted from 60000 ms and bolded after "Pickup ".
     */
    private SpannableString buildMessage(PrescheduledBookResponse response) {
        // Server timestamps are in seconds and are multiplied by 1000 for Date, which takes
        // milliseconds; a null timestamp becomes 0 ms.
        Long pickupStartTime = response.getPickupStartTimestamp() != null ? response.getPickupStartTimestamp() * 1000L : 0L;
        Long pickupEndTime = response.getPickupEndTimestamp() != null ? response.getPickupEndTimestamp() * 1000L : 0L;
        Long dropoffStartTime = response.getDropoffStartTimestamp() != null ? response.getDropoffStartTimestamp() * 1000L : 0L;
        Long dropoffEndTime = response.getDropoffEndTimestamp() != null ? response.getDropoffEndTimestamp() * 1000L : 0L;
        String message = response.getResponseMessage();
        // "\\n" in Java source is a literal backslash followed by n, so escaped newlines in the
        // server text become real line breaks.
        if (message.contains("\\n")) {
            message = message.replace("\\n", System.getProperty("line.separator"));
        }
        String pickupTime = "";
        String dropoffTime = "";
        boolean boldPickup = false;
        boolean boldDropoff = false;
        // Only the first kind found is used, in the order exact time, window, then median;
        // String.replace still replaces every occurrence of that placeholder.
        if (message.contains("{pickup_time}")) {
            Date escrowTime = new Date((response.getPickupStartTimestamp() != null ? response.getPickupStartTimestamp() : 0L) * 1000L);
            pickupTime = DateFormatter.formatTime(escrowTime);
            message = message.replace("{pickup_time}", pickupTime);
            boldPickup = true;
        } else if (message.contains("{pickup_window}")) {
            pickupTime = DateFormatter.formatWindow(new Date(pickupStartTime), new Date(pickupEndTime));
            message = message.replace("{pickup_window}", pickupTime);
            boldPickup = true;
        } else if (message.contains("{pickup_median_time}")) {
            // getMedian's result, with 0L given to SafeCall as the fallback, is multiplied by 1000
            // from seconds to milliseconds before formatting.
            Long pickupMedianTime = SafeCall.call(() -> DateFormatter.getMedian(response.getPickupStartTimestamp(), response.getPickupEndTimestamp()), 0L) * 1000L;
            pickupTime = DateFormatter.formatTime(new Date(pickupMedianTime));
            message = message.replace("{pickup_median_time}", pickupTime);
            boldPickup = true;
        }
        if (message.contains("{dropoff_time}")) {
            Date escrowTime = new Date((response.getDropoffStartTimestamp() != null ? response.getDropoffStartTimestamp() : 0L) * 1000L);
            dropoffTime = DateFormatter.formatTime(escrowTime);
            message = message.replace("{dropoff_time}", dropoffTime);
            boldDropoff = true;
        } else if (message.contains("{dropoff_window}")) {
            dropoffTime = DateFormatter.formatWindow(new Date(dropoffStartTime), new Date(dropoffEndTime));
            message = message.replace("{dropoff_window}", dropoffTime);
            boldDropoff = true;
        } else if (message.contains("{dropoff_median_time}")) {
            Long dropoffMedianTime = SafeCall.call(() -> DateFormatter.getMedian(response.getDropoffStartTimestamp(), response.getDropoffEndTimestamp()), 0L) * 1000L;
            dropoffTime = DateFormatter.formatTime(new Date(dropoffMedianTime));
            message = message.replace("{dropoff_median_time}", dropoffTime);
            boldDropoff = true;
        }
        SpannableString spannablePickupDate = new SpannableString(message);
        if (boldPickup) {
            // The span starts at the first occurrence of the formatted text. If "Pickup 10:00"
            // contains a five-character time at index 7, the span covers indexes 7 to 12.
            int pickupTimeStart = message.indexOf(pickupTime);
            int pickupTimeEnd = pickupTimeStart + pickupTime.length();
            spannablePickupDate.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(getContext(), R.string.typeface_bold)), pickupTimeStart, pickupTimeEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (boldDropoff) {
            int dropOffTimeStart = message.indexOf(dropoffTime);
            int dropOffTimeEnd = dropOffTimeStart + dropoffTime.length();
            spannablePickupDate.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(getContext(), R.string.typeface_bold)), dropOffTimeStart, dropOffTimeEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannablePickupDate;
    }

    /**
     * The views exist only after setContentView, so the bindings must come after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preschedule_confirmation);
        this.gotItButton = findViewById(R.id.btnGotIt);
        this.titleView = findViewById(R.id.tvTitle);
        this.messageView = findViewById(R.id.tvMessage);

        this.titleView.setText(title);
        this.messageView.setText(message);
        this.gotItButton.setText(buttonText);
        this.gotItButton.setOnClickListener(view -> dismiss());

    }
}
