package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Entry of app links: hands the link's parameters to the launcher as extras and closes. */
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
        }
        startActivity(home);
        finish();
    }
}
