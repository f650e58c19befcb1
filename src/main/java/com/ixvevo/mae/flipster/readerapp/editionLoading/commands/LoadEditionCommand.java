/*
 * Base type for the chain of steps that load an edition. Each command holds an immutable next
 * command and two public listener fields, SuccessListener and ErrorListener. Subclasses call these
 * listeners from start. Whoever assigns the listeners decides what happens next, such as starting
 * getNextCommand(); the base class never starts the next command itself. The listeners default to
 * shared no-op handlers, and the next command defaults to the shared null command.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

public abstract class LoadEditionCommand {

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------
    private final LoadEditionCommand nextCommand;
    /**
     * Public fields that callers overwrite before start; until then, success and error reports
     * land in no-op handlers and are lost.
     */
    public SuccessListener successListener;
    public ErrorListener errorListener;
    private static final UnimplementedSuccessHandler unimplementedSuccessHandler = new UnimplementedSuccessHandler();
    private static final UnimplementedErrorHandler unimplementedErrorHandler = new UnimplementedErrorHandler();
    /**
     * Must stay after the two handler fields. Creating the null command runs its constructor,
     * which reads those handlers, so they must already be assigned. That constructor also reads
     * this field before it is set, so the null command's own next command is null.
     */
    private static final NullLoadEditionCommand nullLoadEditionCommand = NullLoadEditionCommand.create();

    // --------------------------------------------------------------------------------------------
    // CONSTRUCTION
    // --------------------------------------------------------------------------------------------
    public LoadEditionCommand() {
        // Commands built without a next command get the shared null command as their successor.
        this(nullLoadEditionCommand);
    }

    public LoadEditionCommand(LoadEditionCommand nextCommand) {
        this.nextCommand = nextCommand;
        // Every command starts with the no-op listeners, so calling onSuccess or onError never
        // hits a null field.
        setDefaultListeners();
    }

    // --------------------------------------------------------------------------------------------
    // PUBLIC
    // --------------------------------------------------------------------------------------------
    public LoadEditionCommand getNextCommand() {
        return this.nextCommand;
    }
    
    // --------------------------------------------------------------------------------------------
    // HELPERS
    // --------------------------------------------------------------------------------------------
    private void setDefaultListeners() {
        this.successListener = unimplementedSuccessHandler;
        this.errorListener = unimplementedErrorHandler;
    }
    
    // --------------------------------------------------------------------------------------------
    // INTERFACE
    // --------------------------------------------------------------------------------------------
    public abstract void start();

    // --------------------------------------------------------------------------------------------
    // INNER CLASS
    // --------------------------------------------------------------------------------------------
    private static class UnimplementedSuccessHandler implements SuccessListener {
        /**
         * Deliberately empty: a command whose listener was never replaced reports into nothing.
         */
        @Override
        public void onSuccess(LoadEditionCommand command) {

        }
    }

    // -------------
    public interface SuccessListener {
        void onSuccess(LoadEditionCommand command);
    }

    // --------------------------------------------------------------------------------------------
    // INNER CLASS
    // --------------------------------------------------------------------------------------------
    private static class UnimplementedErrorHandler implements ErrorListener {
        /**
         * Empty for the same reason as the success handler: errors reported before a listener is
         * assigned are dropped.
         */
        @Override
        public void onError(LoadEditionCommand command) {

        }
    }

    // -------------
    public interface ErrorListener {
        void onError(LoadEditionCommand command);
    }
}
