/*
 * Builds an edition's editorial thumbnail images synchronously, as one step in the loading chain.
 * create makes a fresh ThumbnailImageGenerator bound to the application context. start asks the
 * generator for creation tasks, generates thumbnails only if the DAO does not yet mark them as
 * generated, and then reports success on the same thread. The error listener is never called from
 * this class.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.utilities.ThumbnailImageGenerator;

/**
 * just create the TaskBag Synchronously.
 */
public class GenerateEditorialThumbnailsCommand extends LoadEditionCommand {

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------
    private final long _editionId;
    private final MozaicReaderDAO _mozaicReaderDAO;
    /**
     * A new generator instance is made for each command rather than shared.
     */
    private final ThumbnailImageGenerator _imageGenerator;

    // --------------------------------------------------------------------------------------------
    // CONSTRUCTION
    // --------------------------------------------------------------------------------------------
    public static GenerateEditorialThumbnailsCommand create(long editionId, LoadEditionCommand nextCommand) {
        MozaicReaderDAO mozaicReaderDAO = MozaicReaderDAO.getInstance();
        // The generator is built with the application context, not with an activity context.
        ThumbnailImageGenerator imageGenerator = new ThumbnailImageGenerator(FlipsterApp.getContext());

        return new GenerateEditorialThumbnailsCommand(editionId, nextCommand, mozaicReaderDAO, imageGenerator);
    }

    protected GenerateEditorialThumbnailsCommand(long editionId, LoadEditionCommand nextCommand, MozaicReaderDAO mozaicReaderDAO, ThumbnailImageGenerator imageGenerator) {
        super(nextCommand);

        this._editionId = editionId;
        this._mozaicReaderDAO = mozaicReaderDAO;
        this._imageGenerator = imageGenerator;
    }

    // --------------------------------------------------------------------------------------------
    // COMMAND EXECUTION
    // --------------------------------------------------------------------------------------------
    @Override
    public void start() {
        this._imageGenerator.getCreationTasks(this._editionId);
        // Generation is skipped when the DAO already records the thumbnails as generated, so
        // running the command again does not redo the work.
        if (!thumbnailsHaveBeenGenerated()) {
            this._imageGenerator.createEditorialThumbnailImages(this._editionId);
        }
        // Success is reported whether or not generation ran. Anything thrown by the generator
        // propagates out of start instead of reaching errorListener.
        this.successListener.onSuccess(this);
    }

    // --------------------------------------------------------------------------------------------
    // HELPERS
    // --------------------------------------------------------------------------------------------
    protected boolean thumbnailsHaveBeenGenerated() {
        // Protected so a subclass can change how the generated state is looked up.
        return this._mozaicReaderDAO.areEditorialThumbnailImagesGenerated(this._editionId);
    }
}
