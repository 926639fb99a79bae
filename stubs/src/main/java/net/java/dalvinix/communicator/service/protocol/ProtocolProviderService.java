// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import net.java.dalvinix.communicator.service.protocol.event.RegistrationStateChangeListener;

public interface ProtocolProviderService
{
    String getProtocolName();

    AccountID getAccountID();

    RegistrationState getRegistrationState();

    /**
     * @return the provider's operation set of that class, or null when it has none
     */
    <T extends OperationSet> T getOperationSet(Class<T> opsetClass);

    void addRegistrationStateChangeListener(RegistrationStateChangeListener listener);

    void removeRegistrationStateChangeListener(RegistrationStateChangeListener listener);
}
