package via.rider.model;

/** Why a phone number is being verified: a new profile or an edit of the profile. */
public enum VerificationFlow {
    CREATE_PROFILE, EDIT_PROFILE
}
