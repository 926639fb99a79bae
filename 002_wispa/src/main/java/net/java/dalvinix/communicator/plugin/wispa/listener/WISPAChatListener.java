/*
 * Forwards messaging, group chat and file transfer events to the WISPA service under the MESSAGING
 * namespace, each as a DATA notification whose payload is the event object itself. Some events are
 * filtered or dropped before that call, and some callbacks also attach this object to new sources.
 * A created chat room gets it as property listener, a joined room gets it as message listener
 * (removed again on any other presence change), and a created file transfer gets it as status and
 * progress listener. The room and transfer callbacks here fire only for sources this object has
 * been attached to.
 */
package net.java.dalvinix.communicator.plugin.wispa.listener;

import net.java.dalvinix.communicator.service.protocol.ChatRoom;
import net.java.dalvinix.communicator.service.protocol.FileTransfer;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomCreatedEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomCreatedListener;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomMessageDeliveredEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomMessageDeliveryFailedEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomMessageListener;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomMessageReceivedEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomPropertyChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomPropertyChangeFailedEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomPropertyChangeListener;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferCreatedEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferListener;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferProgressEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferProgressListener;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferRequestEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferStatusChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferStatusListener;
import net.java.dalvinix.communicator.service.protocol.event.LocalUserChatRoomPresenceChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.LocalUserChatRoomPresenceListener;
import net.java.dalvinix.communicator.service.protocol.event.MessageDeliveredEvent;
import net.java.dalvinix.communicator.service.protocol.event.MessageDeliveryFailedEvent;
import net.java.dalvinix.communicator.service.protocol.event.MessageListener;
import net.java.dalvinix.communicator.service.protocol.event.MessageReceivedEvent;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Listens for events related to messaging, group chat, and file transfer and
 * responds to them appropriately.
 */
public class WISPAChatListener implements
        MessageListener,
        ChatRoomMessageListener,
        ChatRoomCreatedListener,
        LocalUserChatRoomPresenceListener,
        ChatRoomPropertyChangeListener,
        FileTransferListener,
        FileTransferStatusListener,
        FileTransferProgressListener
{

    private static final Logger sLog = Logger.getLogger(WISPAChatListener.class);

    /**
     * Static, so each constructor call replaces the service used by every instance of this class,
     * not just the new one.
     */
    private static WISPAService sWISPAService;

    private static final WISPANamespace NAMESPACE = WISPANamespace.MESSAGING;

    public WISPAChatListener(WISPAService wispaService) {
        sWISPAService = wispaService;
    }

    /*
    Direct messaging listeners
     */

    public void messageReceived(MessageReceivedEvent evt) {
        // Forwards only when the sender has no contact or a persistent one; a message from a
        // non-persistent contact is dropped without notification or log.
        if (evt.getPeerContact() == null || evt.getPeerContact().isPersistent()) {
            sLog.debug("Notifying WISPA of new message");
            sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt);
        }
    }

    /**
     * Sent with the same namespace and action as a received message, so the event object's type is
     * the only thing in the notify call that tells the two apart.
     */
    public void messageDelivered(MessageDeliveredEvent evt) {
        sLog.debug("Notifying WISPA of new message");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt);
    }

    public void messageDeliveryFailed(MessageDeliveryFailedEvent evt) {
        sLog.warn("Message delivery failed event");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt);
    }

    /*
    Group chat listeners
     */

    public void messageReceived(ChatRoomMessageReceivedEvent evt) {
        sLog.debug("Notifying WISPA of new group chat message");

        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt);
    }

    public void messageDelivered(ChatRoomMessageDeliveredEvent evt) {
        sLog.debug("Notifying WISPA of new group chat message");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt);
    }

    /**
     * Only logs; unlike a failed direct message, a failed group message is not reported to WISPA.
     */
    public void messageDeliveryFailed(ChatRoomMessageDeliveryFailedEvent evt) {
        sLog.warn("Group message delivery failed event");
    }


    /**
     * Called when the current user joins or leaves a group chat
     */
    public void localUserPresenceChanged(LocalUserChatRoomPresenceChangeEvent evt) {
        sLog.debug("Notifying WISPA of chat room local join/leave event");

        // Any event type other than LOCAL_USER_JOINED detaches this listener from the room's
        // messages, not only leaving; the notify below runs in both branches.
        if (evt.getEventType() == LocalUserChatRoomPresenceChangeEvent.LOCAL_USER_JOINED) {
            evt.getChatRoom().addMessageListener(this);
        } else {
            evt.getChatRoom().removeMessageListener(this);
        }

        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt);
    }

    /**
     * Called when a group chat subject is updated
     */
    public void chatRoomPropertyChanged(ChatRoomPropertyChangeEvent evt) {
        sLog.debug("Notifying WISPA of group chat subject update");

        // Only subject changes are forwarded, and only when the new value differs from the old by
        // equals, so re-setting a subject "Team" to "Team" sends nothing; changes to other
        // properties are ignored.
        if (evt.getPropertyName().equals(ChatRoomPropertyChangeEvent.CHAT_ROOM_SUBJECT)
                && !evt.getNewValue().equals(evt.getOldValue())) {
            sWISPAService.notify(NAMESPACE, WISPAAction.DATA, evt);
        }
    }

    public void chatRoomPropertyChangeFailed(
            ChatRoomPropertyChangeFailedEvent evt) {
        // Don't update WISPA on failed property change
    }

    /**
     * Called when a group chat is created
     */
    public void chatRoomCreated(ChatRoomCreatedEvent evt) {
        sLog.debug("Adding listener for new chat room");
        ChatRoom chatRoom = evt.getChatRoom();
        // Creation itself is not reported to WISPA; this only subscribes to the room's property
        // changes, and message listening waits until the local user joins in
        // localUserPresenceChanged.
        chatRoom.addPropertyChangeListener(this);
    }

    /**
     * File transfer listeners
     */

    public void fileTransferRequestReceived(FileTransferRequestEvent event) {
        sLog.debug("Notifying WISPA of new file transfer request");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, event);
    }

    public void statusChanged(FileTransferStatusChangeEvent event) {
        sLog.debug("Notifying WISPA of file transfer status change");
        // Statuses are compared with ==, so an event repeating the current status is logged but
        // not forwarded.
        if (event.getOldStatus() == event.getNewStatus()) {
            return;
        }

        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, event);
    }

    public void fileTransferRequestThumbnailUpdate(FileTransferRequestEvent event) {
        sLog.debug("Notifying WISPA of file transfer thumbnail update");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, event);
    }

    public void fileTransferCreated(FileTransferCreatedEvent event) {
        sLog.debug("Notifying WISPA of file transfer created");
        FileTransfer fileTransfer = event.getFileTransfer();
        // Registering here is what routes this transfer's later status and progress events into
        // statusChanged and progressChanged; the creation event is forwarded after the listeners
        // are in place.
        fileTransfer.addStatusListener(this);
        fileTransfer.addProgressListener(this);
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, event);
    }

    public void fileTransferRequestRejected(FileTransferRequestEvent event) {
        sLog.debug("Notifying WISPA of file transfer rejected");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, event);
    }

    public void fileTransferRequestCanceled(FileTransferRequestEvent event) {
        sLog.debug("Notifying WISPA of file transfer cancelled");
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, event);
    }

    /**
     * Every progress event is forwarded without filtering or logging.
     */
    public void progressChanged(FileTransferProgressEvent event) {
        sWISPAService.notify(NAMESPACE, WISPAAction.DATA, event);
    }
}
