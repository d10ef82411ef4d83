package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import via.rider.model.ProposalDeeplink;

/**
 * Entry of app links: hands the link's parameters to the launcher as extras and closes; a ride
 * link (host "ride") goes as a proposal link to the address it names.
 */
public class DeeplinkingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent home = new Intent(this, HomeActivity.class);
        Uri link = getIntent().getData();
        if (link != null && link.isHierarchical()) {
            for (String name : link.getQueryParameterNames()) {
                home.putExtra(name, link.getQueryParameter(name));
            }
            if ("ride".equals(link.getHost())) {
                home.putExtra("proposal_deeplink_extra", new ProposalDeeplink(link.getQueryParameter("address")));
            }
        }
        startActivity(home);
        finish();
    }
}
