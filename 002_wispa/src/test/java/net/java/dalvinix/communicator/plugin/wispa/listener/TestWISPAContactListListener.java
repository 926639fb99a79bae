/*
 * Unit tests check that each WISPAContactListListener callback sends the expected action and
 * payload to a mocked WISPAService in the CONTACTS namespace. Each test fires one callback with a
 * Mockito mock event and verifies a single notify call. DELETED is expected only for meta contact
 * removal, and proto contact events expect the event's parent rather than its source meta contact.
 * Group callbacks are not exercised. Before each test WISPAActivator's static
 * getMetaContactListService is stubbed to return a mock list service, and the static mock is
 * closed after it.
 */
package net.java.dalvinix.communicator.plugin.wispa.listener;

import static org.mockito.Mockito.verify;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactAvatarUpdateEvent;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactEvent;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactModifiedEvent;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactMovedEvent;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactRenamedEvent;
import net.java.dalvinix.communicator.service.contactlist.event.ProtoContactEvent;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class TestWISPAContactListListener {

    /**
     * Static but rebuilt in every setUp, so no listener carries over between tests; building it
     * also resets the listener class's static service to this test's mock.
     */
    private static WISPAContactListListener sListener;

    @Mock
    WISPAService mWISPAService;

    @Mock
    MetaContactListService mContactListService;

    @Mock
    MetaContactEvent mMetaContactEvent;

    @Mock
    MetaContactModifiedEvent mMetaContactModifiedEvent;

    @Mock
    MetaContactMovedEvent mMetaContactMovedEvent;

    @Mock
    MetaContactAvatarUpdateEvent mMetaContactAvatarUpdateEvent;

    @Mock
    MetaContactRenamedEvent mMetaContactRenamedEvent;

    @Mock
    ProtoContactEvent mProtoContactEvent;

    private MockedStatic<WISPAActivator> wispaActivatorMockedStatic;

    @Before
    public void setUp() {
        // The static mock stays active on this thread until closed in after(); without that close,
        // the next test's mockStatic call would fail because a static mock for the class is
        // already registered.
        wispaActivatorMockedStatic = Mockito
                .mockStatic(WISPAActivator.class);
        wispaActivatorMockedStatic.when(WISPAActivator::getMetaContactListService)
                .thenReturn(mContactListService);

        // Created after the static stub is in place, so anything it reaches through WISPAActivator
        // during construction sees the mock list service.
        sListener = new WISPAContactListListener(mWISPAService);
    }

    @After
    public void after() {
        wispaActivatorMockedStatic.close();
    }

    @Test
    public void testMetaContactAdded() {
        sListener.metaContactAdded(mMetaContactEvent);
        // The expected payload comes from calling the unstubbed getter on the mock event, which
        // returns the same default value the listener read, so the check rests on namespace,
        // action and that shared value.
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DATA,
                mMetaContactEvent.getSourceMetaContact());
    }

    @Test
    public void testMetaContactDeleted() {
        sListener.metaContactRemoved(mMetaContactEvent);
        // The only test expecting DELETED, matching the single callback that sends it.
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DELETED,
                mMetaContactEvent.getSourceMetaContact());
    }

    @Test
    public void testMetaContactUpdated() {
        sListener.metaContactModified(mMetaContactModifiedEvent);
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DATA,
                mMetaContactModifiedEvent.getSourceMetaContact());
    }

    @Test
    public void testMetaContactRenamed() {
        sListener.metaContactRenamed(mMetaContactRenamedEvent);
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DATA,
                mMetaContactRenamedEvent.getSourceMetaContact());
    }

    @Test
    public void testMetaContactMoved() {
        sListener.metaContactMoved(mMetaContactMovedEvent);
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DATA,
                mMetaContactMovedEvent.getSourceMetaContact());
    }

    @Test
    public void testMetaContactAvatarUpdated() {
        sListener.metaContactAvatarUpdated(mMetaContactAvatarUpdateEvent);
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DATA,
                mMetaContactAvatarUpdateEvent.getSourceMetaContact());
    }

    @Test
    public void testProtoContactRemoved() {
        sListener.protoContactRemoved(mProtoContactEvent);
        // Removal of a proto contact is expected to send DATA with the parent, not DELETED,
        // because the listener re-sends the surviving meta contact.
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DATA,
                mProtoContactEvent.getParent());
    }

    @Test
    public void testProtoContactMoved() {
        sListener.protoContactMoved(mProtoContactEvent);
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DATA,
                mProtoContactEvent.getParent());
    }

    @Test
    public void testProtoContactAdded() {
        // Expects the event's parent rather than any source meta contact, as for every proto
        // contact callback.
        sListener.protoContactAdded(mProtoContactEvent);
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DATA,
                mProtoContactEvent.getParent());
    }

    @Test
    public void testProtoContactModified() {
        sListener.protoContactModified(mProtoContactEvent);
        verify(mWISPAService).notify(
                WISPANamespace.CONTACTS,
                WISPAAction.DATA,
                mProtoContactEvent.getParent());
    }
}
