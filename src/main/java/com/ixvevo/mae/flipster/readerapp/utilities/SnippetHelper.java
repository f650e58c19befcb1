package com.ixvevo.mae.flipster.readerapp.utilities;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SnippetHelper {

    protected static final int MINIMUM_CONTENT_SIZE = 18;

    public static String convertHTMLtoHumanReadableText(String htmlContent) {

        if (htmlContent == null || htmlContent == "") return null;

        // A missing "<p>" makes indexOf return -1, so the start is 2, which the check below
        // rejects.
        int firstParagraphContentsStartIndex = htmlContent.indexOf("<p>") + 3;

        int firstParagraphContentsEndIndex = htmlContent.indexOf("</p>");

        // Ensure that the proper html markup was detected and return a null value if the markup is not detected
        if (firstParagraphContentsStartIndex < 3) {
            return null;
        }

        // If no ending paragraph markup is detected, take the entire string
        if (firstParagraphContentsEndIndex == -1) {
            firstParagraphContentsEndIndex = htmlContent.length();
        }

        // If the there is some content other than just a closing paragraph tag, strip out the html and return the remaining, human readable text
        String snippetRaw = htmlContent.substring(
                firstParagraphContentsStartIndex,
                (firstParagraphContentsEndIndex - firstParagraphContentsStartIndex < MINIMUM_CONTENT_SIZE) ?
                        htmlContent.length() : firstParagraphContentsEndIndex
        );

        final Document document = Jsoup.parse(snippetRaw);
        return document.text().trim();
    }

    public static String getSpeechUtterance(String htmlContent) {
        final Document document = Jsoup.parse(htmlContent);
        return document.text().trim();
    }

    public static ArrayList<String> getSpeechUtterances(String htmlContent) {
        final Document document = Jsoup.parse(htmlContent);
        String content = document.text().trim();

        ArrayList<String> sentences = new ArrayList<>();

        BreakIterator boundary = BreakIterator.getSentenceInstance(Locale.US);
        boundary.setText(content);

        int start = boundary.first();
        // Each sentence keeps its trailing whitespace. Empty content gives an empty list.
        for (int end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next()) {
            sentences.add(content.substring(start, end));
        }

        return sentences;
    }

}
