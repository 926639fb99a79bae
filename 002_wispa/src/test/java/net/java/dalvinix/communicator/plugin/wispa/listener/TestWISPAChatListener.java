/*
 * Unit tests for WISPAChatListener, which feed it mocked messaging, chat room and file transfer
 * events and check which ones are forwarded to the WISPAService as MESSAGING data. Received
 * messages are forwarded when there is no peer contact or a persistent one, and dropped for a
 * non-persistent contact. Delivered messages, group messages, presence changes and file transfer
 * request callbacks are forwarded. A chat room subject change is forwarded only when the old and
 * new values differ. A created file transfer also gets the listener attached as its status
 * listener. ProtocolProviderActivator is stubbed statically in setUp and released in after.
 */
package net.java.dalvinix.communicator.plugin.wispa.listener;

import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import net.java.dalvinix.communicator.impl.dns.DummyResourceService;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;
import net.java.dalvinix.communicator.service.protocol.Contact;
import net.java.dalvinix.communicator.service.protocol.FileTransfer;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderActivator;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomMessageDeliveredEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomMessageReceivedEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomPropertyChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferCreatedEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferRequestEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferStatusChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.LocalUserChatRoomPresenceChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.MessageDeliveredEvent;
import net.java.dalvinix.communicator.service.protocol.event.MessageReceivedEvent;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Answers;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class TestWISPAChatListener {

    /**
     * The field is static but rebuilt in every setUp around that test's WISPAService mock.
     */
    private static WISPAChatListener sListener;

    @Mock
    WISPAService mWISPAService;

    MessageReceivedEvent mReceivedEvent;

    MessageDeliveredEvent mDeliveredEvent;

    ChatRoomMessageReceivedEvent mGroupReceivedEvent;

    ChatRoomMessageDeliveredEvent mGroupDeliveredEvent;

    /**
     * RETURNS_MOCKS makes unstubbed getters on this event return mocks rather than null, so the
     * listener can read nested objects from it without any stubbing in the test.
     */
    @Mock(answer = Answers.RETURNS_MOCKS)
    LocalUserChatRoomPresenceChangeEvent mLocalUserPresenceChangeEvent;
    
    @Mock
    ChatRoomPropertyChangeEvent mSubjectChangeEvent;
    
    @Mock
    FileTransferRequestEvent mFileTransferRequestEvent;
    
    @Mock
    FileTransferCreatedEvent mFileTransferCreatedEvent;
    
    @Mock
    FileTransferStatusChangeEvent mFileTransferStatusChangeEvent;
    
    @Mock
    FileTransfer mFileTransfer;

    @Mock
    GlobalDisplayDetailsService mGlobalDisplayDetailsService;

    @Mock
    MetaContactListService mMetaContactListService;

    private MockedStatic<ProtocolProviderActivator> protocolProviderActivatorMockedStatic;

    @Before
    public void setUp() {
        // The listener is built before the static mock is opened, so only its callbacks, not its
        // constructor, see the stubbed services.
        sListener = new WISPAChatListener(mWISPAService);
        protocolProviderActivatorMockedStatic = mockStatic(ProtocolProviderActivator.class);
        protocolProviderActivatorMockedStatic.when(ProtocolProviderActivator::getGlobalDisplayDetailsService).thenReturn(mGlobalDisplayDetailsService);
        protocolProviderActivatorMockedStatic.when(ProtocolProviderActivator::getContactListService).thenReturn(mMetaContactListService);
        // A real DummyResourceService instance is returned for resources rather than a mock.
        protocolProviderActivatorMockedStatic.when(ProtocolProviderActivator::getResourceService).thenReturn(new DummyResourceService());

        mReceivedEvent = Mockito.mock(MessageReceivedEvent.class);
        mDeliveredEvent = Mockito.mock(MessageDeliveredEvent.class);
        mGroupReceivedEvent = Mockito.mock(ChatRoomMessageReceivedEvent.class);
        mGroupDeliveredEvent = Mockito.mock(ChatRoomMessageDeliveredEvent.class);
    }

    @After
    public void after() {
        // Releases the static mock so that the next test's mockStatic on ProtocolProviderActivator
        // can succeed.
        protocolProviderActivatorMockedStatic.close();
    }

    @Test
    public void testSMSMessageReceived() 
    {
        // A null peer contact must still lead to the message being forwarded.
        when(mReceivedEvent.getPeerContact()).thenReturn(null);
        
        sListener.messageReceived(mReceivedEvent);

        verify(mWISPAService).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mReceivedEvent);
    }
    
    @Test
    public void testMessageReceived() 
    {
        Contact contact = Mockito.mock(Contact.class);
        when(contact.isPersistent()).thenReturn(true);
        when(mReceivedEvent.getPeerContact()).thenReturn(contact);
        
        sListener.messageReceived(mReceivedEvent);

        verify(mWISPAService).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mReceivedEvent);
    }

    @Test
    public void testMessageReceivedFromVolatile() 
    {        
        Contact contact = Mockito.mock(Contact.class);
        // A contact that is not persistent makes the listener drop the message, so no notification
        // may reach the service.
        when(contact.isPersistent()).thenReturn(false);
        when(mReceivedEvent.getPeerContact()).thenReturn(contact);
        
        sListener.messageReceived(mReceivedEvent);

        verify(mWISPAService, never()).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mReceivedEvent);
    }
    
    @Test
    public void testMessageDelivered() 
    {       
        sListener.messageDelivered(mDeliveredEvent);

        verify(mWISPAService).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mDeliveredEvent);
    }

    @Test
    public void testGroupMessageReceived()
    {
        // Group message events need no stubbing and are expected to be forwarded as they are.
        sListener.messageReceived(mGroupReceivedEvent);

        verify(mWISPAService).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mGroupReceivedEvent);
    }

    @Test
    public void testGroupMessageDelivered()
    {       
        sListener.messageDelivered(mGroupDeliveredEvent);

        verify(mWISPAService).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mGroupDeliveredEvent);
    }

    @Test
    public void testLocalUserPresenceChanged()
    {
        // The presence change is expected to be forwarded as the same event object that was passed
        // in.
        sListener.localUserPresenceChanged(mLocalUserPresenceChangeEvent);
        
        verify(mWISPAService).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mLocalUserPresenceChangeEvent);
    }

    @Test
    public void testChatRoomSubjectChanged()
    {
        // The property name selects the subject case, and because the old and new values differ,
        // the change is forwarded.
        when(mSubjectChangeEvent.getPropertyName()).thenReturn("ChatRoomSubject");
        when(mSubjectChangeEvent.getOldValue()).thenReturn("123");
        when(mSubjectChangeEvent.getNewValue()).thenReturn("abc");
        
        sListener.chatRoomPropertyChanged(mSubjectChangeEvent);
        
        verify(mWISPAService).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mSubjectChangeEvent);
        // Each getter is verified as read exactly once, which is the default count for verify, so
        // any extra read of the event would fail the test.
        verify(mSubjectChangeEvent).getPropertyName();
        verify(mSubjectChangeEvent).getOldValue();
        verify(mSubjectChangeEvent).getNewValue();
    }

    @Test
    public void testChatRoomSubjectChangedToSameValue()
    {
        when(mSubjectChangeEvent.getPropertyName()).thenReturn("ChatRoomSubject");
        // The old and new subjects are equal, so the event must not be forwarded, although all
        // three values are still read once each.
        when(mSubjectChangeEvent.getOldValue()).thenReturn("abc");
        when(mSubjectChangeEvent.getNewValue()).thenReturn("abc");
        
        sListener.chatRoomPropertyChanged(mSubjectChangeEvent);
        
        verify(mWISPAService, never()).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mSubjectChangeEvent);
        verify(mSubjectChangeEvent).getPropertyName();
        verify(mSubjectChangeEvent).getOldValue();
        verify(mSubjectChangeEvent).getNewValue();
    }
    
    @Test
    public void testFileTransferRequestEvents()
    {
        sListener.fileTransferRequestReceived(mFileTransferRequestEvent);
        sListener.fileTransferRequestThumbnailUpdate(mFileTransferRequestEvent);
        sListener.fileTransferRequestCanceled(mFileTransferRequestEvent);
        sListener.fileTransferRequestRejected(mFileTransferRequestEvent);
        
        // Each of the four request callbacks forwards the same event once, giving four identical
        // notifications in total.
        verify(mWISPAService, times(4)).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mFileTransferRequestEvent);
    }
    
    @Test
    public void testFileTransferCreated()
    {
        // The created event hands over the transfer, and the listener must both register itself
        // for the transfer's status changes and forward the event.
        when(mFileTransferCreatedEvent.getFileTransfer()).thenReturn(mFileTransfer);
        
        sListener.fileTransferCreated(mFileTransferCreatedEvent);
        
        verify(mFileTransferCreatedEvent).getFileTransfer();
        verify(mFileTransfer).addStatusListener(sListener);
        verify(mWISPAService).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mFileTransferCreatedEvent);
    }
    
    @Test
    public void testFileTransferStatusChanged()
    {
        // The old and new status values differ here, and the test checks that each is read once
        // and that the change is forwarded.
        when(mFileTransferStatusChangeEvent.getOldStatus()).thenReturn(5);
        when(mFileTransferStatusChangeEvent.getNewStatus()).thenReturn(6);
        
        sListener.statusChanged(mFileTransferStatusChangeEvent);
        
        verify(mFileTransferStatusChangeEvent).getOldStatus();
        verify(mFileTransferStatusChangeEvent).getNewStatus();
        verify(mWISPAService).notify(WISPANamespace.MESSAGING, WISPAAction.DATA, mFileTransferStatusChangeEvent);
    }
}
