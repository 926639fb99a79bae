// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import java.beans.PropertyChangeListener;

import net.java.dalvinix.communicator.service.protocol.event.CallPeerListener;

public interface CallPeer
{
    String getAddress();

    Call getCall();

    String getDiversionDisplayValue(boolean refresh);

    void addCallPeerListener(CallPeerListener listener);

    void removeCallPeerListener(CallPeerListener listener);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
