package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;

import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.services.EditionThumbnailDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.EditorialDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.EditorialImageDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.EditorialThumbnailCreationTask;
import com.ixvevo.mae.flipster.readerapp.services.PageImageDownloadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.Normalizer;

public class FileStore {

    public static final String LOGTAG = "filestore";
    protected MozaicReaderDAO dao;
    private Context _context;

    private LocalStoragePathGenerator pathGenerator = null;

    public FileStore(Context context) {
        dao = null;
        _context = context;
        pathGenerator = new LocalStoragePathGenerator(context);
        dao = MozaicReaderDAO.getInstance();
    }

    protected byte[] getFile(String path) {
        File file = new File(path);

        byte fileData[] = new byte[(int) file.length()];

        try (FileInputStream fin = new FileInputStream(file)) {
            fin.read(fileData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileData;
    }


    protected void saveFile(byte[] data, String filepath) throws Exception {
        OutputStream outStream = null;
        try {
            File file = new File(filepath);
            File parent = file.getParentFile();
            parent.mkdirs();

            outStream = new FileOutputStream(file);
            outStream.write(data);
            outStream.flush();
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    public String saveFile(byte[] data, EditorialDownloadTask editorial) throws Exception {

        String filepath = pathGenerator.createEditorialsPath(editorial.editionId, editorial.editorialId);
        OutputStream outStream = null;
        int snippetLength = 400;

        try {

            File file = new File(filepath);
            File parent = file.getParentFile();
            parent.mkdirs();

            // Save the first bytes of the editorial as a "snippet" for the editorial
            // and the table of contents
            if (data.length <= 400) {
                snippetLength = data.length;
            }
            String snippet = new String(data, 0, snippetLength, "UTF-8").replaceAll("\\u0000", "");

            MozaicReaderDAO.getInstance().upsertEditorialSnippets(editorial.editorialId, snippet);
            MozaicReaderDAO.getInstance().upsertTOCSnippets(editorial.editorialId, snippet);

            outStream = new FileOutputStream(file);
            outStream.write(data);
            outStream.flush();
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }

        return filepath;
    }

    public String getEditorialFileAsString(String filepath) {

        return getEditorialPartialAsString(filepath, 500000);  // stop reading once about 500000 characters are read
    }

    public String getEditorialPartialAsString(String filepath, int maxLength) {
        String htmlString = null;
        FileInputStream fin = null;

        if (filepath != null && !filepath.isEmpty()) {
            StringBuilder buf = new StringBuilder();

            try {
                File file = new File(filepath);
                fin = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fin, Charset.forName("UTF-8"));
                BufferedReader in = new BufferedReader(isr);
                String line;

                try {
                    while (((line = in.readLine()) != null) && (buf.length() < maxLength)) {
                        buf.append(line);
                    }
                } catch (IOException e) {
                    // Stop reading on a read error and keep what was read so far.
                }

            } catch (FileNotFoundException e) {
                // A missing file yields an empty string.
            } finally {

                try {
                    fin.close();
                } catch (Exception ignore) {
                    // Ignore close failures.
                }
            }

            htmlString = Normalizer.normalize(buf.toString(), Normalizer.Form.NFC);
            htmlString = htmlString.replaceAll("\\u0000", "");
        }

        return htmlString;
    }

    public void saveFile(byte[] data, EditorialImageDownloadTask editorialImage) throws Exception {
        String filepath = pathGenerator.createEditorialImageryPath(editorialImage.EditionId, editorialImage.EditorialId, editorialImage.EditorialImageId);
        OutputStream outStream = null;
        try {
            File file = new File(filepath);
            File parent = file.getParentFile();
            parent.mkdirs();

            outStream = new FileOutputStream(file);
            outStream.write(data);
            outStream.flush();
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    public void saveImage(byte[] data, PageImageDownloadTask pageImage) throws Exception {
        String filepath = pathGenerator.CreateImagePath(pageImage);
        saveFile(data, filepath);
        dao.updateLocalImagePathByPageID(pageImage.pageID, filepath, pageImage.pageImageType);
    }

    public void saveImage(byte[] data, EditionThumbnailDownloadTask edition) throws Exception {
        String filepath = pathGenerator.CreateImagePath(edition);
        saveFile(data, filepath);
        dao.updateLocalThumbnailPathByEditionID(edition.editionId, filepath);
    }

    public void saveImage(byte[] data, EditorialThumbnailCreationTask editorial) throws Exception {
        String filepath = pathGenerator.createEditorialImageryPath(editorial.editionID, editorial.editorialID, editorial.editorialImageID);
        saveFile(data, filepath);
        dao.updateLocalEditorialThumbnailPathByEditionID(editorial, filepath);
    }

    public String savePageThumbnailImage(byte[] data, long editionId, long pageId) throws Exception {
        String filepath = pathGenerator.CreatePageThumbnailImagePath(editionId, pageId);
        saveFile(data, filepath);
        return filepath;
    }

    public void deleteEditionPageThumbnails(Long editionID) throws Exception {
        String path = pathGenerator.GetEditionPageThumbnailImagePath(editionID);
        File toDelete = new File(path);
        deleteRecursive(toDelete);
    }

    public void deleteEditionPageImagery(Long editionID) throws Exception {
        String path = pathGenerator.GetEditionImagePath(editionID);
        File toDelete = new File(path);
        deleteRecursive(toDelete);
    }

    public void deleteEditorialImages(Long editionID) throws Exception {
        String path = pathGenerator.getEditorialImageryPath(editionID);
        File toDelete = new File(path);
        deleteRecursive(toDelete);
    }

    public void deleteEditionEditorials(Long editionID) throws Exception {
        String path = pathGenerator.getEditorialsPath(editionID);
        File toDelete = new File(path);
        deleteRecursive(toDelete);
    }

    protected void deleteRecursive(File toDelete) {
        if (toDelete.isDirectory())
            for (File child : toDelete.listFiles())
                deleteRecursive(child);
        toDelete.delete();
    }
}
