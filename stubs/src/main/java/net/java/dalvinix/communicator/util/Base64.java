// Stand-in for the host program (the communicator that loads the WISPA bundle): its Base64 helper.
package net.java.dalvinix.communicator.util;

public class Base64
{
    public static byte[] encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encode(data);
    }
}
