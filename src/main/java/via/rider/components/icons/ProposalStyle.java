/*
 * Visual style for each kind of ride proposal. Each constant holds an icon, two further drawable
 * ids, a text colour and an accent colour. The icon is either a plain drawable or a Lottie
 * animation with a fallback drawable. Every constant uses the same text colour, and the accent
 * colour is either the primary colour or, for shared taxi, a yellow.
 */
package via.rider.components.icons;

import viavan.rider.R;

public enum ProposalStyle {
	/**
	 * Several constants leave the second and third ids at 0. All five express variants, including
	 * airport express, share one pair of ids, while the two shared-taxi styles fill only the
	 * second.
	 */
	VIA_PROPOSAL(new DrawableIcon(R.drawable.ic_proposal), 0, 0, R.color.proposal_text,
					R.color.colorPrimary),
	EVIA_PROPOSAL(new DrawableIcon(R.drawable.proposal_evia), 0, 0, R.color.proposal_text,
					R.color.colorPrimary),
	FLEX_PROPOSAL(new DrawableIcon(R.drawable.ic_proposal), 0, 0, R.color.proposal_text,
					R.color.colorPrimary),
	VIA_EXPRESS_PROPOSAL(new DrawableIcon(R.drawable.proposal_via_express), R.drawable.ic_pu_via_express,
					R.drawable.ic_do_via_express, R.color.proposal_text, R.color.colorPrimary),
	AIRPORT_EXPRESS_PROPOSAL(new DrawableIcon(R.drawable.proposal_via_airport_express), R.drawable.ic_pu_via_express,
					R.drawable.ic_do_via_express, R.color.proposal_text, R.color.colorPrimary),
	/**
	 * The shared-taxi styles are the only ones whose accent colour is the shared-taxi yellow
	 * instead of the primary colour.
	 */
	SHARED_TAXI_PROPOSAL(new DrawableIcon(R.drawable.proposal_shared_taxi), R.drawable.ic_pu_details_st, 0,
					R.color.proposal_text, R.color.shared_taxi_yellow),
	VIA_EXPRESS_PROPOSAL_BETA(new DrawableIcon(R.drawable.proposal_via_express_beta), R.drawable.ic_pu_via_express,
					R.drawable.ic_do_via_express, R.color.proposal_text, R.color.colorPrimary),
	SHARED_TAXI_PROPOSAL_BETA(new DrawableIcon(R.drawable.proposal_shared_taxi_beta), R.drawable.ic_pu_details_st, 0,
					R.color.proposal_text, R.color.shared_taxi_yellow),
	/**
	 * The two private styles are the only ones with an animated icon. Each names its own JSON
	 * asset and its own fallback drawable.
	 */
	VIA_PRIVATE_PROPOSAL(new LottieIcon("lottie_private_proposal.json", R.drawable.proposal_via_private), 0, 0,
					R.color.proposal_text, R.color.colorPrimary),
	VIA_PRIVATE_PROPOSAL_BETA(new LottieIcon("lottie_private_proposal_new.json", R.drawable.proposal_via_private_new), 0, 0,
					R.color.proposal_text, R.color.colorPrimary),
	VIA_EXPRESS_PROPOSAL_HWY(new DrawableIcon(R.drawable.proposal_via_express_hwy), R.drawable.ic_pu_via_express,
					R.drawable.ic_do_via_express, R.color.proposal_text, R.color.colorPrimary),
	VIA_EXPRESS_PROPOSAL_BETA_HWY(new DrawableIcon(R.drawable.proposal_via_express_beta_hwy), R.drawable.ic_pu_via_express,
					R.drawable.ic_do_via_express, R.color.proposal_text, R.color.colorPrimary),
	PUBLIC_TRANSPORT_PROPOSAL(new DrawableIcon(R.drawable.proposal_bus), 0,0,
					R.color.proposal_text, R.color.colorPrimary),
	VIA_SHARED_PROPOSAL(new DrawableIcon(R.drawable.ic_proposal_shared), 0,0,
                    R.color.proposal_text, R.color.colorPrimary),
	VIA_WAV_PROPOSAL(new DrawableIcon(R.drawable.proposal_via_wav), 0, 0,
	R.color.proposal_text, R.color.colorPrimary);

	/**
	 * Each constant holds its own icon instance, created once when the enum is initialised.
	 */
	private ProposalIcon icon;
	private int puIconRes;
	private int doIconRes;
	private int textColor;
	private int accentColor;

	ProposalStyle(ProposalIcon icon, int puIconRes, int doIconRes, int textColor, int accentColor) {
		this.icon = icon;
		this.puIconRes = puIconRes;
		this.doIconRes = doIconRes;
		this.textColor = textColor;
		this.accentColor = accentColor;
	}

	/**
	 * Returns either a DrawableIcon or a LottieIcon. Callers must tell them apart by type, since
	 * the interface declares nothing.
	 */
	public ProposalIcon getIcon() {
		return icon;
	}
}
