// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.Call;
import net.java.dalvinix.communicator.service.protocol.CallConference;

public class CallEvent extends EventObject
{
    private final Call mSourceCall;

    private final CallConference mCallConference;

    private final boolean mAutoAnswered;

    public CallEvent(Object source, Call sourceCall, CallConference callConference, boolean autoAnswered)
    {
        super(source);
        mSourceCall = sourceCall;
        mCallConference = callConference;
        mAutoAnswered = autoAnswered;
    }

    public Call getSourceCall()
    {
        return mSourceCall;
    }

    public CallConference getCallConference()
    {
        return mCallConference;
    }

    public boolean isAutoAnswered()
    {
        return mAutoAnswered;
    }
}
