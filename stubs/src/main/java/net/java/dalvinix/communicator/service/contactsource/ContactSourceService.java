// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.contactsource;

public interface ContactSourceService
{
    /**
     * @return the kind of source; 1 is a directory (LDAP) source
     */
    int getType();
}
