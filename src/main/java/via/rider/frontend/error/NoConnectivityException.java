/*
 * APIError whose message is the localized no-connection string, read from the given Context's
 * resources.
 */
package via.rider.frontend.error;

import android.content.Context;

import viavan.rider.R;

public class NoConnectivityException extends APIError  {
    public NoConnectivityException(Context context) {
        super(context.getString(R.string.no_connection_error_message));
    }
}
