/*
 * Support web page view with history disabled; pressing the toolbar home button clears the web
 * view's history before the default handling runs.
 */
package via.rider.activities;

import android.view.MenuItem;

public class SupportCenterWebViewActivity extends GenericWebViewActivity {

    @Override
    protected boolean isHistoryEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            getWebView().clearHistory();
        }
        return super.onOptionsItemSelected(item);
    }
}
