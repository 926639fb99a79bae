// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.commportal;

public interface ClassOfServiceService
{
    /**
     * The callback gets the class of service once it is known, and again each time it changes.
     */
    void getClassOfService(CPCosGetterCallback callback);
}
