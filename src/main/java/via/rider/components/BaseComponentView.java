package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import via.rider.activities.MapActivity;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.util.AccountUtils;
import via.rider.util.DialogUtils;

/**
 * A component inflated from {@link #getLayoutResourceId()}; subclasses look up their views in
 * {@link #initViews()}. A tap opens the payment method choice where one is set; otherwise, on the map,
 * it lists the rider's profiles to switch to.
 */
public abstract class BaseComponentView extends FrameLayout {

    protected boolean profilesSwitchable = true;

    public BaseComponentView(Context context) {
        this(context, null);
    }

    public BaseComponentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseComponentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        initViews();
        setOnClickListener(v -> chooseProfile());
    }

    /** The picked profile becomes the pending one, which the map sends to the server. */
    private void chooseProfile() {
        List<PersonaInfo> personas = AccountUtils.getPersonas();
        if (!profilesSwitchable || personas.size() < 2 || !(getContext() instanceof MapActivity)) {
            return;
        }
        MapActivity map = (MapActivity) getContext();
        String[] names = new String[personas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = map.getString(personas.get(i).getPersonaType().getTextId());
        }
        DialogUtils.showOptions(map, (dialog, which) -> {
            AccountUtils.setPendingPersona(personas.get(which));
            map.refreshPersona();
        }, names);
    }

    protected abstract int getLayoutResourceId();

    protected void initViews() {
    }

    /** Full width fills the parent; otherwise the component wraps its content. */
    public void setFullWidth(boolean isFullWidth) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = isFullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            requestLayout();
        }
    }

    public void setPaymentMethodClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /** Whether the rider may switch between profiles (personal, business) from here. */
    public void setProfilesSwitchable(boolean switchable) {
        profilesSwitchable = switchable;
    }
}
