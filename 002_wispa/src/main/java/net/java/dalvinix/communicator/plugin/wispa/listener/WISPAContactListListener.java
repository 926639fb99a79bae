/*
 * Relays contact list changes to the WISPA service under the CONTACTS namespace. Meta contact
 * events send the affected meta contact, and proto contact events send their parent meta contact
 * from getParent(), all with the DATA action. Meta contact removal is the one case that sends
 * DELETED. Group events (added, modified, removed, child reordering) are only trace-logged and
 * produce no notification.
 */
package net.java.dalvinix.communicator.plugin.wispa.listener;

import net.java.dalvinix.communicator.service.contactlist.event.MetaContactAvatarUpdateEvent;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactEvent;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactGroupEvent;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactListListener;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactModifiedEvent;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactMovedEvent;
import net.java.dalvinix.communicator.service.contactlist.event.MetaContactRenamedEvent;
import net.java.dalvinix.communicator.service.contactlist.event.ProtoContactEvent;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Listens for MetaContactListService events and responds to them.
 */
public class WISPAContactListListener implements MetaContactListListener  {

    private static final Logger sLog = Logger.getLogger(WISPAContactListListener.class);

    /**
     * Static, so constructing another instance replaces the service for all instances, including
     * ones already registered as listeners.
     */
    private static WISPAService sWISPAService;

    private static final WISPANamespace NAMESPACE = WISPANamespace.CONTACTS;

    public WISPAContactListListener(WISPAService wispaService) {
        sWISPAService = wispaService;
    }

    @Override
    public void metaContactAdded(MetaContactEvent evt) {
        sLog.trace("Meta contact added");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt.getSourceMetaContact());
    }

    @Override
    public void metaContactRenamed(MetaContactRenamedEvent evt) {
        sLog.trace("Meta contact renamed");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt.getSourceMetaContact());
    }

    @Override
    public void protoContactAdded(ProtoContactEvent evt) {
        sLog.trace("Proto contact added");
        // The proto contact itself is not sent; its parent meta contact is re-sent as DATA, so the
        // four proto contact callbacks all produce an update of the parent.
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt.getParent());
    }

    @Override
    public void protoContactModified(ProtoContactEvent evt) {
        sLog.trace("Proto contact modified");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt.getParent());
    }

    @Override
    public void protoContactRemoved(ProtoContactEvent evt) {
        sLog.trace("Proto contact removed");
        // Removing a proto contact still sends DATA for the parent, since the meta contact
        // remains; DELETED is reserved for metaContactRemoved.
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt.getParent());
    }

    @Override
    public void protoContactMoved(ProtoContactEvent evt) {
        sLog.trace("Proto contact moved");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt.getParent());
    }

    @Override
    public void metaContactRemoved(MetaContactEvent evt) {
        sLog.trace("Meta contact removed");
        // Only callback that uses DELETED.
        sWISPAService.notify(NAMESPACE, WISPAAction.DELETED, evt.getSourceMetaContact());
    }

    @Override
    public void metaContactMoved(MetaContactMovedEvent evt) {
        sLog.trace("Meta contact moved");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt.getSourceMetaContact());
    }

    @Override
    public void metaContactGroupAdded(MetaContactGroupEvent evt) {
        // Group changes are logged but not forwarded to WISPA.
        sLog.trace("Meta contact group added");
    }

    @Override
    public void metaContactGroupModified(MetaContactGroupEvent evt) {
        sLog.trace("Meta contact group modified");
    }

    @Override
    public void metaContactGroupRemoved(MetaContactGroupEvent evt) {
        sLog.trace("Meta contact group removed");
    }

    @Override
    public void childContactsReordered(MetaContactGroupEvent evt) {
        sLog.trace("Child contacts reordered");
    }

    @Override
    public void metaContactModified(MetaContactModifiedEvent evt) {
        sLog.trace("Meta contact modified");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt.getSourceMetaContact());
    }

    @Override
    public void metaContactAvatarUpdated(MetaContactAvatarUpdateEvent evt) {
        sLog.trace("Meta contact avatar updated");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt.getSourceMetaContact());
    }
}
