/*
 * An immutable event carrying an expense code's name and value, both set once in the constructor
 * and read through getters; neither is checked for null.
 */
package via.rider.eventbus.event;

public class AcceptProposalEvent {

    private final String expenseCodeName;
    private final String expenseCodeValue;

    public AcceptProposalEvent(String expenseCodeName, String expenseCodeValue) {
        this.expenseCodeName = expenseCodeName;
        this.expenseCodeValue = expenseCodeValue;
    }

    public String getExpenseCodeName() {
        return expenseCodeName;
    }

    public String getExpenseCodeValue() {
        return expenseCodeValue;
    }
}
