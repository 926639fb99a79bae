// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

public interface CallPeerListener
{
    void peerStateChanged(CallPeerChangeEvent evt);

    void peerDisplayNameChanged(CallPeerChangeEvent evt);

    void peerAddressChanged(CallPeerChangeEvent evt);

    void peerTransportAddressChanged(CallPeerChangeEvent evt);

    void peerImageChanged(CallPeerChangeEvent evt);
}
