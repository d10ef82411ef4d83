/*
 * Builds an analytics attribute map that copies every attribute of a request's failure
 * investigation, so that investigation must be non-null when this is constructed.
 */
package via.rider.frontend.request;

import java.util.HashMap;

class AccountReportParams extends HashMap<String, String> {

  final BaseNetworkRequest owner;

  AccountReportParams(BaseNetworkRequest owner) {
    super();
    this.owner = owner;
    this.putAll(owner.mFailureInvestigation.getAttributes());
  }
}
