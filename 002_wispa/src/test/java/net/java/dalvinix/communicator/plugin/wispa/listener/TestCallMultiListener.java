/*
 * Unit tests for CallMultiListener, driving its call, call-change, peer-change and property-change
 * callbacks with mocked events and checking which calls the mocked ActiveCallsNamespaceHandler
 * receives. A new call, incoming or outgoing, must be reported as updated, and the listener must
 * be registered on the call and on its peer. An ended call must be reported as deleted, and those
 * registrations must be removed. State, peer and mute changes must lead to an update of the owning
 * call, except a change to CALL_ENDED. setUp stubs ProtocolProviderActivator statically for each
 * test, and after closes that stub.
 */
package net.java.dalvinix.communicator.plugin.wispa.listener;

import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.java.dalvinix.communicator.plugin.wispa.processing.ActiveCallsNamespaceHandler;
import net.java.dalvinix.communicator.service.protocol.Call;
import net.java.dalvinix.communicator.service.protocol.CallConference;
import net.java.dalvinix.communicator.service.protocol.CallPeer;
import net.java.dalvinix.communicator.service.protocol.CallState;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderActivator;
import net.java.dalvinix.communicator.service.protocol.event.CallChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.CallEvent;
import net.java.dalvinix.communicator.service.protocol.event.CallPeerChangeEvent;

import org.jitsi.service.resources.ResourceManagementService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class TestCallMultiListener
{
    /**
     * Built fresh in setUp around the handler mock, so listener registrations from one test do not
     * carry over to the next.
     */
    private CallMultiListener mListener;

    @Mock
    ActiveCallsNamespaceHandler mHandler;

    @Mock
    CallEvent mCallEvent;

    @Mock
    CallChangeEvent mCallChangeEvent;

    @Mock
    CallPeerChangeEvent mCallPeerChangeEvent;

    @Mock
    PropertyChangeEvent mPropertyChangeEvent;

    @Mock
    Call mCall;
    
    @Mock
    CallPeer mPeer;

    @Mock
    ResourceManagementService resourceManagementService;

    CallConference mCallConference;

    private MockedStatic<ProtocolProviderActivator> protocolProviderActivatorMockedStatic;

    @Before
    public void setUp()
    {
        // While this static mock is open, ProtocolProviderActivator.getResourceService returns the
        // mocked resource service instead of reaching the real activator.
        protocolProviderActivatorMockedStatic = mockStatic(ProtocolProviderActivator.class);
        protocolProviderActivatorMockedStatic.when(ProtocolProviderActivator::getResourceService).thenReturn(resourceManagementService);

        mCallConference = Mockito.mock(CallConference.class);
        mListener = new CallMultiListener(mHandler);
    }


    @After
    public void after() {
        // Closing releases the static mock; if it were left open, the next test's mockStatic on
        // the same class would fail.
        protocolProviderActivatorMockedStatic.close();
    }

    @Test
    public void testIncomingCallReceived()
    {
        List<CallPeer> peers = new ArrayList<>();
        peers.add(mPeer);
        when(mCallEvent.getSourceCall()).thenReturn(mCall);
        // Two fresh iterators are needed because each one is spent after a single pass. The first
        // getCallPeers call gets the first iterator, and every later call gets the second.
        when(mCall.getCallPeers()).thenReturn(peers.iterator(), peers.iterator());

        mListener.incomingCallReceived(mCallEvent);

        verify(mHandler).notifyUpdateCall(mCall);
        verify(mCall).addCallChangeListener(mListener);
        verify(mPeer).addCallPeerListener(mListener);
    }

    @Test
    public void testOutgoingCallCreated()
    {
        List<CallPeer> peers = new ArrayList<>();
        peers.add(mPeer);
        // Only one iterator is stubbed, so a second getCallPeers call would get it back already
        // spent.
        Iterator<CallPeer> peersIt = peers.iterator();

        when(mCallEvent.getSourceCall()).thenReturn(mCall);
        when(mCall.getCallPeers()).thenReturn(peersIt);

        mListener.outgoingCallCreated(mCallEvent);

        verify(mHandler).notifyUpdateCall(mCall);
        verify(mCall).addCallChangeListener(mListener);
        verify(mPeer).addCallPeerListener(mListener);
    }

    @Test
    public void testCallEnded()
    {
        List<CallPeer> peers = new ArrayList<>();
        peers.add(mPeer);
        Iterator<CallPeer> peersIt = peers.iterator();

        // The ended call is one of several in its conference, and not the first: the deletion
        // reported must still be the ended call. Lenient, as the listener need not read these.
        Call otherCall = Mockito.mock(Call.class);
        Mockito.lenient().when(mCallEvent.getCallConference()).thenReturn(mCallConference);
        Mockito.lenient().when(mCallConference.getCalls()).thenReturn(List.of(otherCall, mCall));

        when(mCallEvent.getSourceCall()).thenReturn(mCall);
        when(mCall.getCallPeers()).thenReturn(peersIt);

        mListener.callEnded(mCallEvent);

        verify(mHandler).notifyDeletedCall(mCall);
        verify(mCall).removeCallChangeListener(mListener);
        verify(mPeer).removeCallPeerListener(mListener);
    }

    @Test
    public void testCallStateChanged()
    {
        Mockito.when(mCallChangeEvent.getNewValue()).thenReturn(CallState.CALL_IN_PROGRESS);
        Mockito.when(mCallChangeEvent.getSourceCall()).thenReturn(mCall);

        mListener.callStateChanged(mCallChangeEvent);

        Mockito.verify(mHandler).notifyUpdateCall(mCall);
    }

    @Test
    public void testCallStateChangedForDeletedCall()
    {
        // Only the new state is stubbed. getSourceCall is left unstubbed and returns null, and the
        // test checks that a change to CALL_ENDED produces no update for the call.
        Mockito.when(mCallChangeEvent.getNewValue()).thenReturn(CallState.CALL_ENDED);

        mListener.callStateChanged(mCallChangeEvent);

        Mockito.verify(mHandler,Mockito.never()).notifyUpdateCall(mCall);
    }

    @Test
    public void testPeerStateChanged()
    {
        // Peer changes are traced back to their call through getSourceCallPeer and then getCall,
        // and the expected update names that call.
        Mockito.when(mCallPeerChangeEvent.getSourceCallPeer()).thenReturn(mPeer);
        Mockito.when(mPeer.getCall()).thenReturn(mCall);

        mListener.peerStateChanged(mCallPeerChangeEvent);

        Mockito.verify(mHandler).notifyUpdateCall(mCall);
    }

    @Test
    public void testMuteStateChange()
    {
        // Both the property name and the source are stubbed, and the update is expected for the
        // call reached through the peer that fired the event.
        Mockito.when(mPropertyChangeEvent.getPropertyName()).thenReturn("Mute");
        Mockito.when(mPropertyChangeEvent.getSource()).thenReturn(mPeer);
        Mockito.when(mPeer.getCall()).thenReturn(mCall);

        mListener.propertyChange(mPropertyChangeEvent);
        
        Mockito.verify(mHandler).notifyUpdateCall(mCall);
    }

    @Test
    public void testPeerDisplayNameChanged()
    {
        Mockito.when(mCallPeerChangeEvent.getSourceCallPeer()).thenReturn(mPeer);
        Mockito.when(mPeer.getCall()).thenReturn(mCall);

        mListener.peerDisplayNameChanged(mCallPeerChangeEvent);

        Mockito.verify(mHandler).notifyUpdateCall(mCall);
    }

    @Test
    public void testPeerAddressChanged()
    {
        Mockito.when(mCallPeerChangeEvent.getSourceCallPeer()).thenReturn(mPeer);
        Mockito.when(mPeer.getCall()).thenReturn(mCall);

        mListener.peerAddressChanged(mCallPeerChangeEvent);

        Mockito.verify(mHandler).notifyUpdateCall(mCall);
    }
}
