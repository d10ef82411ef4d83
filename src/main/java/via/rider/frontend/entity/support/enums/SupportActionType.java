/*
 * The only support action type; the JSON must spell it "ActionTypeEmail" exactly.
 */
package via.rider.frontend.entity.support.enums;

public enum SupportActionType {
    ActionTypeEmail
}
