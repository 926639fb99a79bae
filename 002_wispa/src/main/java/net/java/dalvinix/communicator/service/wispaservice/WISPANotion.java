package net.java.dalvinix.communicator.service.wispaservice;

/**
 * Something the client is to tell the user.
 */
public class WISPANotion
{
    private final String mText;

    public WISPANotion(String text)
    {
        mText = text;
    }

    public String getText()
    {
        return mText;
    }
}
