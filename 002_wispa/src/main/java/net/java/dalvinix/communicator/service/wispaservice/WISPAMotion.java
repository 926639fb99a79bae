package net.java.dalvinix.communicator.service.wispaservice;

/**
 * Asks the client to do something.
 */
public class WISPAMotion
{
    private final WISPAMotionType mType;

    public WISPAMotion(WISPAMotionType type)
    {
        // type must not be null: buildMotion calls getType().name().
        mType = type;
    }

    public WISPAMotionType getType()
    {
        return mType;
    }
}
