// Stand-in for the host program (the communicator that loads the WISPA bundle): SIP telephony, holding the active calls and the call listeners.
package net.java.dalvinix.communicator.impl.protocol.sip;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.java.dalvinix.communicator.service.protocol.Call;
import net.java.dalvinix.communicator.service.protocol.OperationSetBasicTelephony;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.protocol.event.CallListener;

public class OperationSetBasicTelephonySipImpl implements OperationSetBasicTelephony<ProtocolProviderService>
{
    private final Map<String, Call> mActiveCalls = new ConcurrentHashMap<>();

    private final List<CallListener> mCallListeners = new CopyOnWriteArrayList<>();

    @Override
    public Call getCall(String callID)
    {
        // Nothing in this stub ever adds to the map, so this always gives null, where real SIP
        // telephony returns the active call with that ID.
        return mActiveCalls.get(callID);
    }

    @Override
    public void addCallListener(CallListener listener)
    {
        mCallListeners.add(listener);
    }

    @Override
    public void removeCallListener(CallListener listener)
    {
        mCallListeners.remove(listener);
    }
}
