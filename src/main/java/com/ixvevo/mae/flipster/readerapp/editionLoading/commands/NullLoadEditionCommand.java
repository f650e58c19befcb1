/*
 * Shared do-nothing command that stands at the end of a chain; its start neither does work nor
 * notifies any listener.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

/**
 * Classic Null Object Pattern.
 */
public final class NullLoadEditionCommand extends LoadEditionCommand {

    private final static NullLoadEditionCommand nullLoadEditionCommand = new NullLoadEditionCommand();

    public static NullLoadEditionCommand create() {
        return nullLoadEditionCommand;
    }

    private NullLoadEditionCommand() {
        super();
    }

    @Override
    public void start() {
    }
}
