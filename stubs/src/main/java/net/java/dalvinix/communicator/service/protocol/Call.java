// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import java.util.Iterator;

import net.java.dalvinix.communicator.service.protocol.event.CallChangeListener;

public interface Call
{
    String getCallID();

    CallState getCallState();

    Iterator<CallPeer> getCallPeers();

    CallConference getConference();

    void addCallChangeListener(CallChangeListener listener);

    void removeCallChangeListener(CallChangeListener listener);
}
