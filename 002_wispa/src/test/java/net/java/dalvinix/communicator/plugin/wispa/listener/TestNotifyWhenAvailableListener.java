/*
 * Unit test for NotifyWhenAvailableListener. When a ChangeEvent whose source is a Contact arrives,
 * the listener is expected to look up that contact's MetaContact through the meta contact list
 * service and publish it to the WISPA service as CONTACTS data. The lookup goes through
 * WISPAActivator, which setUp stubs statically and after releases.
 */
package net.java.dalvinix.communicator.plugin.wispa.listener;

import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.swing.event.ChangeEvent;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.protocol.Contact;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class TestNotifyWhenAvailableListener {
    
    /**
     * The field is static but reassigned in each setUp, so every test uses a listener built around
     * that test's WISPAService mock.
     */
    private static NotifyWhenAvailableListener sListener;

    @Mock
    WISPAService mWISPAService;

    @Mock
    MetaContactListService mContactListService;

    @Mock
    ChangeEvent mEvent;

    @Mock
    Contact mContact;

    @Mock
    MetaContact mMetaContact;

    private MockedStatic<WISPAActivator> wispaActivatorMockedStatic;

    @Before
    public void setUp() {
        wispaActivatorMockedStatic = mockStatic(WISPAActivator.class);
        wispaActivatorMockedStatic.when(WISPAActivator::getMetaContactListService).thenReturn(mContactListService);

        sListener = new NotifyWhenAvailableListener(mWISPAService);
    }

    @After
    public void after() {
        // Closing the static mock is needed so that the next test can call mockStatic on
        // WISPAActivator again.
        wispaActivatorMockedStatic.close();
    }

    @Test
    public void testContactUpdated()
    {
        when(mEvent.getSource()).thenReturn(mContact);
        // The contact taken from the event source is the key for the lookup, and the notification
        // must carry the MetaContact that the lookup returns.
        when(mContactListService.findMetaContactByContact(mContact)).thenReturn(mMetaContact);

        sListener.stateChanged(mEvent);

        verify(mWISPAService).notify(WISPANamespace.CONTACTS, WISPAAction.DATA, mMetaContact);
    }
}
