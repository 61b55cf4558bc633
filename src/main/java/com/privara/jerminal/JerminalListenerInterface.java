package com.privara.jerminal;

/**
 * Implemented by anything that wants to hear from a JerminalSession: handed to it with
 * JerminalSession.addListener.
 */
public interface JerminalListenerInterface {

    /** A Jerminal command, named by its command string, is about to run */
    public void notifyExecutingCommand(String command);

    /** A Jerminal command, named by its command string, has run */
    public void notifyFinishedExecutingCommand(String command);

    /** A line that is no Jerminal command is about to run as a native process */
    public void notifyRunningBinary();

    /** The native process has finished */
    public void notifyFinishedRunningBinary();

    /** A line named no command that could be run */
    public void notifyInvalidCommand();

    /** The session has stopped running */
    public void notifyJerminalExiting();
}
