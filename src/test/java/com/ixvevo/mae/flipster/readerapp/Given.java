package com.ixvevo.mae.flipster.readerapp;

import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.utilities.HoldingsUtility;

import java.lang.reflect.Proxy;

import stubs.Host;
import stubs.StubServer;

/** What a job starts from: a library signed in as LogInActivity stores it, an issue downloaded as a checkout starts it. */
final class Given {

    private Given() {
    }

    static Library signedIn(String netCrmId) {
        StubServer.Session session = StubServer.signIn(netCrmId);
        Library library = new Library();
        library.libraryId = netCrmId;
        library.name = session.library.name;
        library.webAuthUrl = "https://api.example/EncodeEdsApiToken/" + netCrmId;
        library.userId = session.userId;
        library.groupId = session.groupId;
        library.authToken = session.token;
        LibraryRepository repository = new LibraryRepository();
        repository.saveLibrary(library);
        repository.updateSelectedLibrary(netCrmId);
        return repository.getCurrentlySelectedLibrary();
    }

    /** Checks the issue out through HoldingsUtility, which starts its download; returns the edition id. */
    static long checkedOut(Library library, String accessionNumber) {
        HoldingsUtility.HoldingsListener ignored = (HoldingsUtility.HoldingsListener) Proxy.newProxyInstance(
                Given.class.getClassLoader(), new Class<?>[]{HoldingsUtility.HoldingsListener.class}, (proxy, method, args) -> null);
        HoldingsUtility.getInstance().getCheckoutInformation(accessionNumber, library, ignored);
        EditionRepository editions = new EditionRepository();
        Host.waitFor("the checkout", () -> editions.getEditionIdByAccessionNumber(accessionNumber) > 0);
        return editions.getEditionIdByAccessionNumber(accessionNumber);
    }

    /** Checks the issue out and runs the download it starts; returns the edition id. */
    static long downloaded(Library library, String accessionNumber) {
        long editionId = checkedOut(library, accessionNumber);
        EditionRepository editions = new EditionRepository();
        Host.waitFor("the download", () -> Host.runEditionWork() >= 0
                && editions.getDownloadedAccessionNumbersWithDownloadStatus().get(accessionNumber) == DownloadStatus.DOWNLOAD_COMPLETE);
        return editionId;
    }
}
