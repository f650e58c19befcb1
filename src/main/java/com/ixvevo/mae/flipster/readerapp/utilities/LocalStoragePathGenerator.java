package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;

import com.ixvevo.mae.flipster.readerapp.services.EditionThumbnailDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.PageImageDownloadTask;

import java.io.File;

/**
 * Builds the absolute paths of an edition's files in the app's private storage:
 *
 * files/editions/{editionId}/pageimages/         page images and the cover thumbnail
 * files/editions/{editionId}/pagethumbnails/     page thumbnails
 * files/editions/{editionId}/editorials/         editorial HTML
 * files/editions/{editionId}/editorialimages/    editorial images and thumbnails
 *
 * Every create method returns a path inside the folder that the matching get method returns, so
 * deleting those four folders removes everything an edition wrote.
 */
public class LocalStoragePathGenerator {
    private static final String EDITIONS_FOLDER = "editions";
    private static final String PAGE_IMAGES_FOLDER = "pageimages";
    private static final String PAGE_THUMBNAILS_FOLDER = "pagethumbnails";
    private static final String EDITORIALS_FOLDER = "editorials";
    private static final String EDITORIAL_IMAGES_FOLDER = "editorialimages";

    private final File _rootFolder;

    public LocalStoragePathGenerator(Context context) {
        _rootFolder = new File(context.getFilesDir(), EDITIONS_FOLDER);
    }

    public String GetEditionImagePath(Long editionId) {
        return getEditionFolder(editionId, PAGE_IMAGES_FOLDER).getAbsolutePath();
    }

    public String GetEditionPageThumbnailImagePath(Long editionId) {
        return getEditionFolder(editionId, PAGE_THUMBNAILS_FOLDER).getAbsolutePath();
    }

    public String getEditorialsPath(Long editionId) {
        return getEditionFolder(editionId, EDITORIALS_FOLDER).getAbsolutePath();
    }

    public String getEditorialImageryPath(Long editionId) {
        return getEditionFolder(editionId, EDITORIAL_IMAGES_FOLDER).getAbsolutePath();
    }

    /**
     * One file per page and image type, e.g. pageimages/5001_foreground.
     */
    public String CreateImagePath(PageImageDownloadTask pageImage) {
        String fileName = pageImage.pageID + "_" + pageImage.pageImageType.name().toLowerCase();
        return new File(GetEditionImagePath(pageImage.editionID), fileName).getAbsolutePath();
    }

    /**
     * The cover thumbnail has no folder of its own; it lies with the page images so that it is
     * deleted with them.
     */
    public String CreateImagePath(EditionThumbnailDownloadTask edition) {
        return new File(GetEditionImagePath(edition.editionId), "cover_thumbnail.png").getAbsolutePath();
    }

    public String CreatePageThumbnailImagePath(long editionId, long pageId) {
        return new File(GetEditionPageThumbnailImagePath(editionId), pageId + ".png").getAbsolutePath();
    }

    public String createEditorialsPath(long editionId, long editorialId) {
        return new File(getEditorialsPath(editionId), editorialId + ".html").getAbsolutePath();
    }

    public String createEditorialImageryPath(long editionId, long editorialId, long editorialImageId) {
        return new File(new File(getEditorialImageryPath(editionId), String.valueOf(editorialId)),
                String.valueOf(editorialImageId)).getAbsolutePath();
    }

    private File getEditionFolder(Long editionId, String folder) {
        return new File(new File(_rootFolder, String.valueOf(editionId)), folder);
    }
}
