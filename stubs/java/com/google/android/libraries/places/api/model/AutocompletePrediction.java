// Stand-in for the Places SDK's AutocompletePrediction (Places is not served).
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One suggestion: a place's name (primary text) and address (secondary text). The getters mark
 * every place where a word of the query occurs with the given style (none when it is null).
 */
public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final List<String> matchedWords;

    /** matchedWords: the query's words, highlighted wherever they occur, whatever their case. */
    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, List<String> matchedWords) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.matchedWords = new ArrayList<>(matchedWords);
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    /** Name and address, joined with ", ". */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(secondaryText.isEmpty() ? primaryText : primaryText + ", " + secondaryText, matchStyle);
    }

    /**
     * Highlights every case-insensitive occurrence of each given word, even inside longer words;
     * the Places SDK instead styles only the matched ranges its server reports with the
     * prediction.
     */
    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString result = new SpannableString(text);
        if (matchStyle == null) {
            return result;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : matchedWords) {
            String lowerWord = word.toLowerCase(Locale.ROOT);
            for (int at = lower.indexOf(lowerWord); at >= 0 && !lowerWord.isEmpty(); at = lower.indexOf(lowerWord, at + lowerWord.length())) {
                result.setSpan(CharacterStyle.wrap(matchStyle), at, at + lowerWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    @Override public String toString() {
        return "AutocompletePrediction{placeId=" + placeId + ", fullText=" + getFullText(null) + "}";
    }
}
