/*
 * Stand-in for the maker's data library class of this name, which is not to be had: a small
 * working replacement with only the members the tables library calls.
 */
package com.daldevex.data.operations;

public final class Global {

    private Global() {
    }

    /**
     * Writes the source's class name and the message to standard error; an exception also prints
     * its stack trace.
     */
    public static void log(Object source, Object message) {
        System.err.println(source.getClass().getName() + ": " + message);
        if (message instanceof Throwable) {
            ((Throwable) message).printStackTrace();
        }
    }
}
