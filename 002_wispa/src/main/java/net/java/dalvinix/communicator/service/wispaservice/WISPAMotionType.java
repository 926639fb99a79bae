package net.java.dalvinix.communicator.service.wispaservice;

/**
 * The kinds of thing the client can be asked to do.
 */
public enum WISPAMotionType
{
    /**
     * Each constant's name is what the client receives as the motion type, so renaming one changes
     * what is sent.
     */
    FETCH_GRAPH_API_ACCESS_TOKEN,
    ERROR
}
