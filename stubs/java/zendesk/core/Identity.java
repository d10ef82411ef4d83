// Stand-in for the help-desk core library (not served): the user identity it sends with requests.
package zendesk.core;

public interface Identity {
}
