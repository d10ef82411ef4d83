/*
 * Look of the button that confirms a ride proposal. Each constant holds a string resource for the
 * label, a drawable resource and a colour resource for the text.
 */
package via.rider.components.icons;

import viavan.rider.R;

public enum ProposalButtonStyle {
	/**
	 * The standard, flex and express styles share all three resources. Shared taxi has its own
	 * label, drawable and text colour. Prebooked and public transport change only the label, and
	 * shared changes the label and uses white text.
	 */
	VIA_PROPOSAL(R.string.confirm_proposal_generic, R.drawable.btn_book_ride, R.color.colorProposalButtonText),
	FLEX_PROPOSAL(R.string.confirm_proposal_generic, R.drawable.btn_book_ride, R.color.colorProposalButtonText),
	VIA_EXPRESS_PROPOSAL(R.string.confirm_proposal_generic, R.drawable.btn_book_ride, R.color.colorProposalButtonText),
	SHARED_TAXI_PROPOSAL(R.string.confirm_proposal_taxi, R.drawable.btn_book_ride_st, R.color.proposal_btn_text_color),
	PREBOOKED_PROPOSAL(R.string.confirm_proposal_prebook, R.drawable.btn_book_ride, R.color.colorProposalButtonText),
	VIA_SHARED_PROPOSAL(R.string.confirm_proposal_shared, R.drawable.btn_book_ride, R.color.white),
	PUBLIC_TRANSPORT_PROPOSAL(R.string.confirm_proposal_public_transport, R.drawable.btn_book_ride,R.color.colorProposalButtonText);


	private int textRes;
	private int iconRes;
	private int textColor;

	ProposalButtonStyle(int textRes, int iconRes, int textColor) {
		this.textRes = textRes;
		this.iconRes = iconRes;
		this.textColor = textColor;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextRes() {
		return textRes;
	}


}
