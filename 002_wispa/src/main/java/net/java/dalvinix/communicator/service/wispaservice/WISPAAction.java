package net.java.dalvinix.communicator.service.wispaservice;

import java.util.Locale;

/**
 * The WISPA actions. Each is a Socket.IO event name: the lower-case name, e.g. "data_list".
 */
public enum WISPAAction
{
    REGISTER,
    GET,
    LIST,
    CREATE,
    UPDATE,
    DELETE,
    ACTION,
    DATA,
    DATA_LIST,
    DELETED,
    MOTION,
    NOTION,
    DUMMY_ACTION;

    @Override
    public String toString()
    {
        // Locale.ROOT keeps event names such as "data_list" the same under any default locale,
        // including Turkish.
        return name().toLowerCase(Locale.ROOT);
    }
}
