/*
 * Turns telephony calls into active-calls protobuf messages for the client. handleProviderAdded
 * and handleProviderRemoved attach and detach one shared call listener on a provider's basic
 * telephony, skipping providers without it. The notify methods send a call as DATA or DELETED, or
 * a call ID as MOTION, and the connector calls logMessage on each send, which hashes the call UID
 * before logging it.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.ActiveCalls;

import java.util.Iterator;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.listener.CallMultiListener;
import net.java.dalvinix.communicator.service.protocol.Call;
import net.java.dalvinix.communicator.service.protocol.CallPeer;
import net.java.dalvinix.communicator.service.protocol.OperationSetBasicTelephony;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.util.Hasher;

/**
 * Sends the client the active calls as they change. It listens for calls on the SIP provider's
 * telephony while that provider is there.
 */
public class ActiveCallsNamespaceHandler extends PPSNamespaceHandler
{
    private static final Logger sLog = Logger.getLogger(ActiveCallsNamespaceHandler.class);

    private static final WISPANamespace NAMESPACE = WISPANamespace.ACTIVE_CALLS;

    /**
     * Created on first use: the base constructor may already hand a provider over before this
     * class's field initialisers would run.
     */
    private CallMultiListener mCallListener;

    public ActiveCallsNamespaceHandler(AbstractAPIConnector connector)
    {
        // Hands the base class a one-element protocol list holding "SIP".
        super(connector, new String[] {"SIP"});
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    protected boolean canRunActions()
    {
        // There is no service to wait for, so actions may always run.
        return true;
    }

    /**
     * Synchronized so concurrent first calls cannot create two listeners; add and remove must pass
     * the same instance, so removeCallListener is handed the very listener that was added.
     */
    private synchronized CallMultiListener getCallListener()
    {
        if (mCallListener == null)
        {
            mCallListener = new CallMultiListener(this);
        }
        return mCallListener;
    }

    @Override
    void handleProviderAdded(ProtocolProviderService provider)
    {
        OperationSetBasicTelephony<?> telephony = provider.getOperationSet(OperationSetBasicTelephony.class);
        // A provider without basic telephony is skipped, here and on removal.
        if (telephony != null)
        {
            sLog.info("Listening for calls on " + provider.getProtocolName());
            telephony.addCallListener(getCallListener());
        }
    }

    @Override
    void handleProviderRemoved(ProtocolProviderService provider)
    {
        OperationSetBasicTelephony<?> telephony = provider.getOperationSet(OperationSetBasicTelephony.class);
        if (telephony != null)
        {
            telephony.removeCallListener(getCallListener());
        }
    }

    public void notifyUpdateCall(Call call)
    {
        sendEvent(WISPAAction.DATA, buildCall(call));
    }

    public void notifyDeletedCall(Call call)
    {
        sendEvent(WISPAAction.DELETED, buildCall(call));
    }

    /**
     * @param callID the call the client is to act on
     */
    public void notifyActiveCallsMotion(String callID)
    {
        // The motion message holds only the call ID.
        sendEvent(WISPAAction.MOTION, ActiveCalls.CallMotion.newBuilder().setCallId(callID).build());
    }

    private ActiveCalls.Call buildCall(Call call)
    {
        // The message carries the call ID as UID, the call state in its string form, and one
        // remote party per peer, in the order the iterator gives.
        ActiveCalls.Call.Builder message = ActiveCalls.Call.newBuilder()
                .setUid(call.getCallID())
                .setState(String.valueOf(call.getCallState()));
        for (Iterator<CallPeer> peers = call.getCallPeers(); peers.hasNext(); )
        {
            message.addRemoteParty(peers.next().getAddress());
        }
        return message.build();
    }

    @Override
    public void logMessage(WISPAAction action, MessageLite message)
    {
        switch (action)
        {
        case DATA:
        case DELETED:
            // DATA and DELETED messages must be ActiveCalls.Call for this cast, and the UID is
            // hashed so the raw call ID stays out of the log.
            sLog.wispa("Sending an active calls " + action + " message for call with UID: " +
                       Hasher.logHasher(((ActiveCalls.Call) message).getUid()));
            break;
        case MOTION:
            sLog.wispa("Sending an active calls motion");
            break;
        default:
            sLog.error("Unknown active calls wispa action: " + action);
        }
    }
}
