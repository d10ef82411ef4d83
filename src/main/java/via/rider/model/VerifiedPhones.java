package via.rider.model;

import java.util.HashSet;
import java.util.Set;

/** State of the process that outlives screens: the phone numbers verified since the last reset. */
public class VerifiedPhones {

    private final Set<String> verifiedPhones = new HashSet<>();

    public void markPhoneVerified(String phone) {
        verifiedPhones.add(phone);
    }

    public boolean isPhoneVerified(String phone) {
        return verifiedPhones.contains(phone);
    }

    public void reset() {
        verifiedPhones.clear();
    }
}
