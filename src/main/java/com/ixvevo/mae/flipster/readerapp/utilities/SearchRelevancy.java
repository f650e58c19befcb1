/*
 * Scores how well a holdings edition matches a search term by adding separate scores for its
 * publication name, description, categories, publisher and ISSN. The edition's fields are
 * lowercased before comparing, but compareText is used as passed. Matching is therefore
 * case-insensitive only when the caller lowercases compareText. Name hits carry the most weight:
 * 1000 for exact, 100 for a whole word, 5 for a substring. ISSN gives 200 exact or 5 partial,
 * categories and publisher 5 each, and the description one point per occurrence.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import android.text.TextUtils;

import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SearchRelevancy {
    public static final int ISSN_EXACT_MATCH_RELEVANCY = 200;
    public static final int ISSN_CONTAINS_MATCH_RELEVANCY = 5;
    public static final int PUBLICATION_NAME_EXACT_MATCH_RELEVANCY = 1000;
    public static final int PUBLICATION_NAME_WORD_MATCH_RELEVANCY = 100;
    public static final int PUBLICATION_NAME_CONTAINS_MATCH_RELEVANCY = 5;
    public static final int CATEGORY_CONTAINS_MATCH_RELEVANCY = 5;
    public static final int PUBLISHER_CONTAINS_MATCH_RELEVANCY = 5;

    /**
     * Every string field and the categories list must be non-null, since each is dereferenced
     * directly. Example: a name equal to the search gives 1000, two description hits add 2, and
     * one matching category adds 5, for 1007 before the publisher and ISSN scores.
     */
    public int getRelevancy(HoldingsEditionSummary edition, String compareText, String compareTextWithoutSpaces) {
        int publicationNameRelevancy = getPublicationNameRelevancy(edition.publicationName.toLowerCase(), compareText, compareTextWithoutSpaces.toLowerCase());
        int publicationDescriptionRelevancy = getDescriptionRelevancy(edition.publicationDescription.toLowerCase(), compareText);
        int categoryRelevancy = getCategoryRelevancy(edition.categories, compareText);
        int publisherRelevancy = getPublisherRelevancy(edition.publisherName.toLowerCase(), compareText);
        int issnRelevancy = getIssnRelevancy(edition.issnNumber.toLowerCase(), compareText);

        return publicationNameRelevancy + publicationDescriptionRelevancy + categoryRelevancy + publisherRelevancy + issnRelevancy;
    }

    public int getPublicationNameRelevancy(String editionPublicationName, String wordToCompare, String wordToCompareWithoutSpaces) {
        // The exact score needs the name to contain wordToCompare and also equal the second term.
        // Whole-word hits pad both sides with spaces: "art" in "modern art" gives 100, but in
        // "smart home" only 5.
        if (editionPublicationName.contains(wordToCompare)) {
            if (editionPublicationName.equals(wordToCompareWithoutSpaces)) return PUBLICATION_NAME_EXACT_MATCH_RELEVANCY;

            String paddedTitle = " " + editionPublicationName + " ";
            String paddedSearch = " " + wordToCompare + " ";
            if (paddedTitle.contains(paddedSearch))
                return PUBLICATION_NAME_WORD_MATCH_RELEVANCY; // boosts its rank by 100

            return PUBLICATION_NAME_CONTAINS_MATCH_RELEVANCY;
        } else return 0;
    }

    /**
     * The score is uncapped, so a description with many hits can outweigh the fixed field scores.
     * Matches do not overlap: "aaa" searched for "aa" counts 1.
     */
    public int getDescriptionRelevancy(String editionPublicationDescription, String wordToCompare) {
        int occurrencesOfWord = 0;
        if (editionPublicationDescription.contains(wordToCompare)) {
            // Split on the literal search text, not on a regular expression, keeping trailing empty
            // pieces
            String[] occurrences = editionPublicationDescription.split(Pattern.quote(wordToCompare), -1);
            // One piece more than there are matches. Example: "cat in cat hat" on "cat" gives 2,
            // "a cat" gives 1, and "cat" alone gives 1.
            occurrencesOfWord = occurrences.length - 1;
            return occurrencesOfWord;
        }
        return occurrencesOfWord;
    }

    public int getCategoryRelevancy(ArrayList<String> editionCategories, String wordToCompare) {
        // The first matching category returns, so several matching categories still score 5 once.
        // An empty list scores 0.
        for (String category : editionCategories) {
            if (category.toLowerCase().contains(wordToCompare)) return CATEGORY_CONTAINS_MATCH_RELEVANCY;
        }
        return 0;
    }

    public int getPublisherRelevancy(String editionPublisher, String wordToCompare) {
        if (editionPublisher.toLowerCase().contains(wordToCompare)) return PUBLISHER_CONTAINS_MATCH_RELEVANCY;
        else return 0;
    }

    public int getIssnRelevancy(String editionIssnNumber, String wordToCompare) {
        // An empty ISSN scores 0 before any comparison.
        if (TextUtils.isEmpty(editionIssnNumber)) return 0;

        // Example: ISSN "1234-5678" searched for "1234" gives 5, and searched for "1234-5678"
        // gives 200.
        if (editionIssnNumber.contains(wordToCompare)) {
            if (editionIssnNumber.equals(wordToCompare)) return ISSN_EXACT_MATCH_RELEVANCY;
            else return ISSN_CONTAINS_MATCH_RELEVANCY;
        }

        return 0;
    }

}
