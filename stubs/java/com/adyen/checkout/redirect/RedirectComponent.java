// Stand-in for the card payment provider's checkout library (served only on the old support library); see README "Stand-ins".
package com.adyen.checkout.redirect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.adyen.checkout.base.ActionComponentData;
import com.adyen.checkout.base.model.payments.response.Action;
import com.adyen.checkout.core.exception.CheckoutException;

import org.json.JSONObject;

/**
 * Opens a redirect action's page in the browser, and turns the URI the page returns to into the
 * action's result (its query parameters as details) for the observers.
 */
public class RedirectComponent {
    public static final Provider PROVIDER = new Provider();

    private final MutableLiveData<ActionComponentData> results = new MutableLiveData<>();
    private final MutableLiveData<ComponentError> errors = new MutableLiveData<>();
    private String paymentData;

    public static class Provider {
        /**
         * Each call makes a new component. The library's provider instead keeps one component per
         * activity. Here a component from a later call has no payment data, and its observers do
         * not hear an earlier component's results.
         */
        public RedirectComponent get(FragmentActivity activity) {
            return new RedirectComponent();
        }
    }

    public static class ComponentError {
        private final CheckoutException exception;

        ComponentError(CheckoutException exception) {
            this.exception = exception;
        }

        public String getErrorMessage() {
            return exception.getMessage();
        }

        public CheckoutException getException() {
            return exception;
        }
    }

    public void observe(LifecycleOwner owner, Observer<ActionComponentData> observer) {
        results.observe(owner, observer);
    }

    public void observeErrors(LifecycleOwner owner, Observer<ComponentError> observer) {
        errors.observe(owner, observer);
    }

    public void handleAction(Activity activity, Action action) {
        if (!"redirect".equals(action.getType()) || action.getUrl() == null) {
            errors.setValue(new ComponentError(new CheckoutException("Not a redirect action: " + action.getType())));
            return;
        }
        paymentData = action.getPaymentData();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.getUrl())));
    }

    public void handleRedirectResponse(Uri uri) {
        JSONObject details = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                details.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception e) {
            errors.setValue(new ComponentError(new CheckoutException("Unreadable redirect result", e)));
            return;
        }
        if (details.length() == 0) {
            errors.setValue(new ComponentError(new CheckoutException("The redirect returned no result")));
        } else {
            results.setValue(new ActionComponentData(paymentData, details));
        }
    }
}
