/*
 * Turns call lifecycle, call state, peer state, peer name and address, and peer mute changes into
 * notices for one ActiveCallsNamespaceHandler. A call starts being watched when it is received or
 * created: the handler gets an update (unless an incoming call was auto-answered), and this object
 * registers itself on the call and on each peer the call lists at that moment. When the call ends,
 * the handler gets a delete notice and those registrations are removed from the call and the peers
 * it still lists. Every later change event is resolved to its owning call, and the whole call is
 * sent as an update.
 */
package net.java.dalvinix.communicator.plugin.wispa.listener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import net.java.dalvinix.communicator.plugin.wispa.processing.ActiveCallsNamespaceHandler;
import net.java.dalvinix.communicator.service.protocol.Call;
import net.java.dalvinix.communicator.service.protocol.CallPeer;
import net.java.dalvinix.communicator.service.protocol.CallState;
import net.java.dalvinix.communicator.service.protocol.event.CallChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.CallChangeListener;
import net.java.dalvinix.communicator.service.protocol.event.CallEvent;
import net.java.dalvinix.communicator.service.protocol.event.CallListener;
import net.java.dalvinix.communicator.service.protocol.event.CallPeerChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.CallPeerEvent;
import net.java.dalvinix.communicator.service.protocol.event.CallPeerListener;
import net.java.dalvinix.communicator.util.Logger;

/**
 * One instance acts as the call-level, peer-level and property listener at once, so every event
 * from every watched call reaches the same handler.
 */
public class CallMultiListener
        implements CallListener, CallChangeListener, CallPeerListener,
        PropertyChangeListener
{
    private static final Logger sLog = Logger.getLogger(CallMultiListener.class);

    /**
     * Shared by all calls this listener watches; it receives every update and delete notice.
     */
    private final ActiveCallsNamespaceHandler mNamespaceHandler;

    public CallMultiListener(ActiveCallsNamespaceHandler namespaceHandler)
    {
        this.mNamespaceHandler = namespaceHandler;
    }

    public void incomingCallReceived(CallEvent event)
    {
        sLog.entry();
        sLog.info("Incoming call has been received");

        Call call = event.getSourceCall();
        // A null call returns before any listener is added, so that call is never watched.
        if (call == null)
        {
            sLog.exit("No call to update");
            return;
        }

        // Ask the first peer for its diversion display value before the
        // call is reported.
        Iterator<? extends CallPeer> peers = call.getCallPeers();
        CallPeer peer = null;
        // Only the first peer is asked; a call with no peers skips the request.
        if (peers.hasNext())
            peer = peers.next();
        if (peer != null)
            peer.getDiversionDisplayValue(true);

        // Only report the incoming call here if it wasn't answered
        // automatically.
        if (!event.isAutoAnswered())
            mNamespaceHandler.notifyUpdateCall(call);

        // Registering here is what lets later state, peer and mute changes for this call reach the
        // methods below.
        call.addCallChangeListener(this);
        startListeningToPeers(call);
        sLog.exit();
    }

    public void outgoingCallCreated(CallEvent event)
    {
        sLog.entry();
        sLog.info("Outgoing call has been created");

        Call call = event.getSourceCall();
        if (call == null)
        {
            sLog.exit("No call to update");
            return;
        }

        // Outgoing calls have no auto-answer case, so they are always reported at once.
        mNamespaceHandler.notifyUpdateCall(call);

        call.addCallChangeListener(this);
        startListeningToPeers(call);
        sLog.exit();
    }

    public void callEnded(CallEvent event)
    {
        sLog.entry();
        sLog.info("A call has ended");

        Call call = event.getSourceCall();
        if (call == null)
        {
            sLog.exit("No call to note has ended");
            return;
        }

        // The delete is sent before the listeners are dropped; callStateChanged skips the ended
        // state so this is the only notice for the end.
        mNamespaceHandler.notifyDeletedCall(call);

        // Only peers the call still lists lose the listeners.
        call.removeCallChangeListener(this);
        stopListeningToPeers(call);
        sLog.exit();
    }

    /**
     * Each non-null peer gets two registrations: one for peer events and one for plain property
     * changes, which propertyChange needs for mute. Null peers are logged and skipped.
     */
    private void startListeningToPeers(Call call)
    {
        Iterator<? extends CallPeer> peers = call.getCallPeers();
        while (peers.hasNext())
        {
            CallPeer peer = peers.next();
            if (peer != null)
            {
                sLog.debug("Have peer, so add listener");
                peer.addCallPeerListener(this);
                peer.addPropertyChangeListener(this);
            }
            else
            {
                sLog.info("Unexpected null peer, can't add listener");
            }
        }
    }

    /**
     * Mirrors startListeningToPeers and removes the same two registrations from each non-null
     * peer.
     */
    private void stopListeningToPeers(Call call)
    {
        Iterator<? extends CallPeer> peers = call.getCallPeers();
        while (peers.hasNext())
        {
            CallPeer peer = peers.next();
            if (peer != null)
            {
                sLog.debug("Have a peer, so remove listener");
                peer.removeCallPeerListener(this);
                peer.removePropertyChangeListener(this);
            }
            else
            {
                sLog.error("Unexpected null peer, can't remove listener");
            }
        }
    }

    /**
     * Peers added or removed later only log here; they get no listeners of their own from this
     * class.
     */
    public void callPeerAdded(CallPeerEvent evt)
    {
        sLog.entry();
        sLog.exit();
    }

    public void callPeerRemoved(CallPeerEvent evt)
    {
        sLog.entry();
        sLog.exit();
    }

    public void callStateChanged(CallChangeEvent event)
    {
        sLog.entry();
        sLog.info("Call state changed");

        // We already signal the call ending, so don't do so twice.
        if (!event.getNewValue().equals(CallState.CALL_ENDED))
            mNamespaceHandler.notifyUpdateCall(event.getSourceCall());
        sLog.exit();
    }

    public void peerStateChanged(CallPeerChangeEvent evt)
    {
        sLog.entry();
        sLog.info("Call peer state changed");

        // The peer is resolved to its call so the handler always receives a whole call, never a
        // lone peer.
        mNamespaceHandler.notifyUpdateCall(evt.getSourceCallPeer().getCall());
        sLog.exit();
    }

    /**
     * Image changes send no update.
     */
    public void peerImageChanged(CallPeerChangeEvent evt) {}

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Hack to catch mute state changing on a peer.
        if ("Mute".equals(evt.getPropertyName()))
        {
            sLog.entry();
            sLog.info("Call mute state changed");

            // The cast holds because this object is added as a property listener only to peers, in
            // startListeningToPeers.
            CallPeer sourcePeer = (CallPeer)evt.getSource();
            Call call = sourcePeer.getCall();
            mNamespaceHandler.notifyUpdateCall(call);
            sLog.exit();
        }
    }

    public void peerDisplayNameChanged(CallPeerChangeEvent evt)
    {
        sLog.entry();
        sLog.info("Peer display name changed");

        mNamespaceHandler.notifyUpdateCall(evt.getSourceCallPeer().getCall());
        sLog.exit();
    }

    public void peerAddressChanged(CallPeerChangeEvent evt)
    {
        sLog.entry();
        sLog.info("Peer address changed");

        mNamespaceHandler.notifyUpdateCall(evt.getSourceCallPeer().getCall());
        sLog.exit();
    }

    /**
     * Transport address changes send no update.
     */
    public void peerTransportAddressChanged(CallPeerChangeEvent evt)
    {
    }
}
