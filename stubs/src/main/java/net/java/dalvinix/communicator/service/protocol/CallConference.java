// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallConference
{
    private final List<Call> mCalls = new CopyOnWriteArrayList<>();

    public List<Call> getCalls()
    {
        return mCalls;
    }
}
