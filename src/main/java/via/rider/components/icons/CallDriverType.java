/*
 * Per-supplier look of the call-driver prompt. Each constant holds resource ids for the driver
 * icon, confirmation text, phone icon, background colour, positive-button text and that button's
 * text colour. forServiceType maps a ride supplier to one of the three constants.
 */
package via.rider.components.icons;

import via.rider.frontend.entity.ride.RideSupplier;

import viavan.rider.R;

public enum CallDriverType {
	/**
	 * The standard and flex constants carry identical resources; only the shared-taxi constant
	 * differs, in every field.
	 */
	CALL_VIA_DRIVER(RideSupplier.VIA, R.drawable.ic_history_driver, R.string.call_driver_confirmation,
					R.drawable.ic_call_driver_phone, R.color.main_screen_bg, R.string.call_driver_positive, R.color.white),
	CALL_FLEX_DRIVER(RideSupplier.FLEX, R.drawable.ic_history_driver, R.string.call_driver_confirmation,
					R.drawable.ic_call_driver_phone, R.color.main_screen_bg, R.string.call_driver_positive, R.color.white),
	CALL_SHARED_TAXI_DRIVER(RideSupplier.SHARED_TAXI, R.drawable.ic_driver_st, R.string.call_driver_confirmation_shared_taxi,
					R.drawable.ic_call_driver_phone_st, R.color.shared_taxi_yellow, R.string.call_driver_shared_taxi_positive, R.color.shared_taxi_dark_color);



	private RideSupplier serviceType;
	private int iconRes;
	private int confirmationText;
	private int phoneIconRes;
	private int backgroundColor;
	private int positiveText;

	/**
	 * Colour resource for the positive button's text, used together with positiveText.
	 */
	private int positiveTextColor;

	CallDriverType(RideSupplier serviceType, int iconRes, int confirmationText, int phoneIconRes, int backgroundColor,
				   int positiveText, int positiveTextColor) {
		this.serviceType = serviceType;
		this.iconRes = iconRes;
		this.confirmationText = confirmationText;
		this.phoneIconRes = phoneIconRes;
		this.backgroundColor = backgroundColor;
		this.positiveText = positiveText;
		this.positiveTextColor = positiveTextColor;
	}

	/**
	 * Shared taxi and flex get their own constants. Every other supplier, including null, falls
	 * back to the standard one, since the checks use reference equality.
	 */
	public static CallDriverType forServiceType(RideSupplier serviceType) {
		if(serviceType == RideSupplier.SHARED_TAXI) {
			return CALL_SHARED_TAXI_DRIVER;
		}

		if (serviceType == RideSupplier.FLEX) {
			return CALL_FLEX_DRIVER;
		}

		return CALL_VIA_DRIVER;
	}


	public int getPositiveTextColor() {
		return positiveTextColor;
	}

	public int getPositiveText() {
		return positiveText;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getConfirmationText() {
		return confirmationText;
	}

	public int getPhoneIconRes() {
		return phoneIconRes;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
