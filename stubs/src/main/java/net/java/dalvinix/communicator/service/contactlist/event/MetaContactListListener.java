// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.contactlist.event;

public interface MetaContactListListener
{
    void metaContactAdded(MetaContactEvent evt);

    void metaContactRenamed(MetaContactRenamedEvent evt);

    void protoContactAdded(ProtoContactEvent evt);

    void protoContactModified(ProtoContactEvent evt);

    void protoContactRemoved(ProtoContactEvent evt);

    void protoContactMoved(ProtoContactEvent evt);

    void metaContactRemoved(MetaContactEvent evt);

    void metaContactMoved(MetaContactMovedEvent evt);

    void metaContactGroupAdded(MetaContactGroupEvent evt);

    void metaContactGroupModified(MetaContactGroupEvent evt);

    void metaContactGroupRemoved(MetaContactGroupEvent evt);

    void childContactsReordered(MetaContactGroupEvent evt);

    void metaContactModified(MetaContactModifiedEvent evt);

    void metaContactAvatarUpdated(MetaContactAvatarUpdateEvent evt);
}
