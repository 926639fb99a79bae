// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import net.java.dalvinix.communicator.service.protocol.event.MessageListener;

public interface OperationSetBasicInstantMessaging extends OperationSet
{
    void addMessageListener(MessageListener listener);

    void removeMessageListener(MessageListener listener);
}
