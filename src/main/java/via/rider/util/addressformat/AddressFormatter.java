/*
 * Contract for turning a full address string into its display form.
 */
package via.rider.util.addressformat;

public interface AddressFormatter {

    String format(String fullAddress);

}
