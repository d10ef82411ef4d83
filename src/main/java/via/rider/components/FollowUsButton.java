/*
 * Gives an image button the icon and spoken description of one social network, and opens that
 * network's URL when tapped. The button does nothing until bind is called; calling bind again
 * replaces both the look and the click listener.
 */
package via.rider.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.AppCompatImageButton;

import via.rider.util.social.SocialNetwork;
import viavan.rider.R;

/** A button that opens one of the app's social network pages. */
public class FollowUsButton extends AppCompatImageButton {

    public FollowUsButton(Context context) {
        super(context);
    }

    public void bind(Activity activity, SocialNetwork network) {
        // Any kind not listed here gets the YouTube look.
        switch (network.getKind()) {
            case FACEBOOK:
                show(activity, R.drawable.ic_social_facebook, R.string.social_facebook);
                break;
            case TWITTER:
                show(activity, R.drawable.ic_social_twitter, R.string.social_twitter);
                break;
            case INSTAGRAM:
                show(activity, R.drawable.ic_social_instagram, R.string.social_instagram);
                break;
            case LINKEDIN:
                show(activity, R.drawable.ic_social_linkedin, R.string.social_linkedin);
                break;
            default:
                show(activity, R.drawable.ic_social_youtube, R.string.social_youtube);
                break;
        }
        setOnClickListener(v -> {
            try {
                // The URL is read at tap time from the bound SocialNetwork. If no installed app
                // can handle the view intent, the exception is swallowed and the tap does nothing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(network.getUrl())));
            } catch (ActivityNotFoundException e) {
                // no app can open the page
            }
        });
    }

    private void show(Activity activity, int icon, int description) {
        // Icon and description are set together, so a screen reader announces the network that is
        // shown.
        setImageResource(icon);
        setContentDescription(activity.getString(description));
    }
}
