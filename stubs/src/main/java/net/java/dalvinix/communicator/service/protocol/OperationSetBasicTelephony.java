// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import net.java.dalvinix.communicator.service.protocol.event.CallListener;

public interface OperationSetBasicTelephony<T extends ProtocolProviderService> extends OperationSet
{
    /**
     * @return the active call with that id, or null
     */
    Call getCall(String callID);

    void addCallListener(CallListener listener);

    void removeCallListener(CallListener listener);
}
