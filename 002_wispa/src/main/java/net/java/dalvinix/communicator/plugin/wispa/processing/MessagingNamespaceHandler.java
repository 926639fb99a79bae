/*
 * Turns chat events from protocol providers into messaging protobuf messages for the client. When
 * the base class reports an added provider, one shared chat listener is added to whichever of the
 * messaging, group chat and file transfer operation sets the provider has, and the group chat set
 * is kept in a list; removal undoes both steps. The listener passes events back through
 * notifyUpdateChat, which picks a message by event type and sends it as DATA. notifyChatList walks
 * the kept group chat sets to send the joined rooms as DATA_LIST, and notifyDisplayGroupChat sends
 * one room as a MOTION.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.Messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.listener.WISPAChatListener;
import net.java.dalvinix.communicator.service.protocol.ChatRoom;
import net.java.dalvinix.communicator.service.protocol.Contact;
import net.java.dalvinix.communicator.service.protocol.Message;
import net.java.dalvinix.communicator.service.protocol.OperationSetBasicInstantMessaging;
import net.java.dalvinix.communicator.service.protocol.OperationSetFileTransfer;
import net.java.dalvinix.communicator.service.protocol.OperationSetMultiUserChat;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomMessageDeliveredEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomMessageReceivedEvent;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomPropertyChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferCreatedEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferProgressEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferRequestEvent;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferStatusChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.LocalUserChatRoomPresenceChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.MessageDeliveredEvent;
import net.java.dalvinix.communicator.service.protocol.event.MessageDeliveryFailedEvent;
import net.java.dalvinix.communicator.service.protocol.event.MessageReceivedEvent;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Sends the client messages, group chats and file transfers as they change. It listens on the
 * chat providers' messaging, group chat and file transfer operation sets while they are there.
 */
public class MessagingNamespaceHandler extends PPSNamespaceHandler
{
    private static final Logger sLog = Logger.getLogger(MessagingNamespaceHandler.class);

    private static final WISPANamespace NAMESPACE = WISPANamespace.MESSAGING;

    /**
     * Both are created on first use: the base constructor may already hand a provider over before
     * this class's field initialisers would run.
     */
    private WISPAChatListener mChatListener;

    /**
     * Group chat operation sets of the providers currently added; notifyChatList reads them to
     * list the joined rooms.
     */
    private List<OperationSetMultiUserChat> mMultiUserChats;

    public MessagingNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector, new String[] {"Jabber", "SIP"});
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    protected boolean canRunActions()
    {
        return true;
    }

    /**
     * Synchronized so that two threads arriving here first at the same time still share one
     * listener. The same instance must reach the remove calls, or listeners added in
     * handleProviderAdded would stay registered.
     */
    private synchronized WISPAChatListener getChatListener()
    {
        if (mChatListener == null)
        {
            mChatListener = new WISPAChatListener(WISPAActivator.getWISPAService());
        }
        return mChatListener;
    }

    /**
     * Copy-on-write, so notifyChatList can iterate over a snapshot while providers are added or
     * removed on another thread.
     */
    private synchronized List<OperationSetMultiUserChat> getMultiUserChats()
    {
        if (mMultiUserChats == null)
        {
            mMultiUserChats = new CopyOnWriteArrayList<>();
        }
        return mMultiUserChats;
    }

    @Override
    void handleProviderAdded(ProtocolProviderService provider)
    {
        // Each operation set is optional: a provider without one returns null and that part is
        // skipped, so a provider with messaging only gets only the message listener.
        OperationSetBasicInstantMessaging messaging =
                provider.getOperationSet(OperationSetBasicInstantMessaging.class);
        if (messaging != null)
        {
            messaging.addMessageListener(getChatListener());
        }

        OperationSetMultiUserChat multiUserChat = provider.getOperationSet(OperationSetMultiUserChat.class);
        if (multiUserChat != null)
        {
            // One listener object takes presence events and room-created events alike, so it sees
            // all of the provider's group chat events.
            multiUserChat.addPresenceListener(getChatListener());
            multiUserChat.addChatRoomCreatedListener(getChatListener());
            // Kept so that notifyChatList can later ask this set for its joined rooms.
            getMultiUserChats().add(multiUserChat);
        }

        OperationSetFileTransfer fileTransfer = provider.getOperationSet(OperationSetFileTransfer.class);
        if (fileTransfer != null)
        {
            fileTransfer.addFileTransferListener(getChatListener());
        }
    }

    @Override
    void handleProviderRemoved(ProtocolProviderService provider)
    {
        // Mirrors handleProviderAdded step by step: the operation sets are looked up again from
        // the provider and the same listener instance is removed from each.
        OperationSetBasicInstantMessaging messaging =
                provider.getOperationSet(OperationSetBasicInstantMessaging.class);
        if (messaging != null)
        {
            messaging.removeMessageListener(getChatListener());
        }

        OperationSetMultiUserChat multiUserChat = provider.getOperationSet(OperationSetMultiUserChat.class);
        if (multiUserChat != null)
        {
            multiUserChat.removePresenceListener(getChatListener());
            multiUserChat.removeChatRoomCreatedListener(getChatListener());
            // From now on, this provider's rooms no longer appear in notifyChatList.
            getMultiUserChats().remove(multiUserChat);
        }

        OperationSetFileTransfer fileTransfer = provider.getOperationSet(OperationSetFileTransfer.class);
        if (fileTransfer != null)
        {
            fileTransfer.removeFileTransferListener(getChatListener());
        }
    }

    /**
     * @param event one of the events that WISPAChatListener forwards
     */
    public void notifyUpdateChat(Object event)
    {
        // Exactly one field of the update is set per event, chosen by the first type that matches
        // below; the whole update is then sent as DATA.
        Messaging.ChatUpdate.Builder update = Messaging.ChatUpdate.newBuilder();
        // One-to-one messages carry the peer's address when there is one, and group messages carry
        // the room identifier instead. The status follows the event type, so a delivery failure
        // gives DELIVERY_FAILED.
        if (event instanceof MessageReceivedEvent received)
        {
            update.setMessage(buildChatMessage(received.getPeerContact(), received.getSourceMessage(),
                                       Messaging.ChatMessageStatus.RECEIVED));
        }
        else if (event instanceof MessageDeliveredEvent delivered)
        {
            update.setMessage(buildChatMessage(delivered.getPeerContact(), delivered.getSourceMessage(),
                                       Messaging.ChatMessageStatus.DELIVERED));
        }
        else if (event instanceof MessageDeliveryFailedEvent failed)
        {
            update.setMessage(buildChatMessage(failed.getPeerContact(), failed.getSourceMessage(),
                                       Messaging.ChatMessageStatus.DELIVERY_FAILED));
        }
        else if (event instanceof ChatRoomMessageReceivedEvent received)
        {
            update.setMessage(buildGroupChatMessage(received.getSourceChatRoom(), received.getMessage(),
                                            Messaging.ChatMessageStatus.RECEIVED));
        }
        else if (event instanceof ChatRoomMessageDeliveredEvent delivered)
        {
            update.setMessage(buildGroupChatMessage(delivered.getSourceChatRoom(), delivered.getMessage(),
                                            Messaging.ChatMessageStatus.DELIVERED));
        }
        else if (event instanceof LocalUserChatRoomPresenceChangeEvent presence)
        {
            // joined is true only for the LOCAL_USER_JOINED type; any other presence event type
            // sends the room with joined set to false.
            update.setGroupChat(buildGroupChat(presence.getChatRoom()).setJoined(
                    LocalUserChatRoomPresenceChangeEvent.LOCAL_USER_JOINED.equals(presence.getEventType())));
        }
        else if (event instanceof ChatRoomPropertyChangeEvent property)
        {
            // The new value becomes text through String.valueOf, so a null value is sent as the
            // subject "null", replacing the room's own subject set by buildGroupChat.
            update.setGroupChat(buildGroupChat(property.getSourceChatRoom())
                    .setSubject(String.valueOf(property.getNewValue())));
        }
        else if (event instanceof FileTransferRequestEvent request)
        {
            update.setFileTransferRequest(Messaging.FileTransferRequest.newBuilder()
                    .setId(request.getRequest().getID())
                    .setFileName(request.getRequest().getFileName()));
        }
        else if (event instanceof FileTransferCreatedEvent created)
        {
            // A newly created transfer reports the status it has now, while a status change event
            // below reports the event's new status.
            update.setFileTransfer(Messaging.FileTransfer.newBuilder()
                    .setId(created.getFileTransfer().getID())
                    .setStatus(created.getFileTransfer().getStatus()));
        }
        else if (event instanceof FileTransferStatusChangeEvent status)
        {
            update.setFileTransfer(Messaging.FileTransfer.newBuilder()
                    .setId(status.getFileTransfer().getID())
                    .setStatus(status.getNewStatus()));
        }
        else if (event instanceof FileTransferProgressEvent progress)
        {
            // Progress updates set only the id and the progress, leaving the status unset.
            update.setFileTransfer(Messaging.FileTransfer.newBuilder()
                    .setId(progress.getFileTransfer().getID())
                    .setProgress(progress.getProgress()));
        }
        else
        {
            // Any other event type is logged and dropped without sending. A null event matches no
            // branch, so getClass throws NullPointerException here.
            sLog.error("Chat update of unknown type " + event.getClass().getName());
            return;
        }
        sendEvent(WISPAAction.DATA, update.build());
    }

    public void notifyDisplayGroupChat(ChatRoom chatRoom)
    {
        // The room goes out as a MOTION with its id and subject, and joined is left unset.
        sendEvent(WISPAAction.MOTION, buildGroupChat(chatRoom).build());
    }

    /**
     * Sends the group chats the user is in.
     */
    public void notifyChatList()
    {
        // With no group chat operation sets, or no joined rooms, an empty list is still sent.
        Messaging.GroupChatList.Builder chatList = Messaging.GroupChatList.newBuilder();
        for (OperationSetMultiUserChat multiUserChat : getMultiUserChats())
        {
            for (ChatRoom chatRoom : multiUserChat.getCurrentlyJoinedChatRooms())
            {
                // joined is set to true because every room here comes from
                // getCurrentlyJoinedChatRooms.
                chatList.addGroupChat(buildGroupChat(chatRoom).setJoined(true));
            }
        }
        sendEvent(WISPAAction.DATA_LIST, chatList.build());
    }

    /**
     * @param peer null for a message with no peer contact, such as an SMS
     */
    private Messaging.ChatMessage buildChatMessage(Contact peer, Message message,
            Messaging.ChatMessageStatus status)
    {
        Messaging.ChatMessage.Builder chatMessage = Messaging.ChatMessage.newBuilder()
                .setContent(message.getContent())
                .setStatus(status);
        // Protobuf builder setters throw NullPointerException on null values, hence the check;
        // with no peer, the message carries content and status only.
        if (peer != null)
        {
            chatMessage.setPeer(Messaging.ChatAddress.newBuilder().setValue(peer.getAddress()));
        }
        return chatMessage.build();
    }

    private Messaging.ChatMessage buildGroupChatMessage(ChatRoom chatRoom, Message message,
            Messaging.ChatMessageStatus status)
    {
        // The room's identifier takes the place of a peer address, which ties the message to its
        // group chat.
        return Messaging.ChatMessage.newBuilder()
                .setGroupChatId(chatRoom.getIdentifier())
                .setContent(message.getContent())
                .setStatus(status).build();
    }

    /**
     * Returns the builder rather than a built message, so callers can add joined or subject before
     * building.
     */
    private Messaging.GroupChat.Builder buildGroupChat(ChatRoom chatRoom)
    {
        Messaging.GroupChat.Builder groupChat = Messaging.GroupChat.newBuilder()
                .setId(chatRoom.getIdentifier());
        // Checked because protobuf setters reject null, so a room without a subject is sent with
        // only its id.
        if (chatRoom.getSubject() != null)
        {
            groupChat.setSubject(chatRoom.getSubject());
        }
        return groupChat;
    }

    @Override
    public void logMessage(WISPAAction action, MessageLite message)
    {
        // Only the kind of message is logged: the content and addresses stay out of the logs.
        sLog.wispa("Sending a messaging " + action + " message: " + message.getClass().getSimpleName());
    }
}
