// Stand-in for Google's AutocompletePrediction (Places SDK) for local runs and tests.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/**
 * One suggested place for a typed text. The stand-in does not know which parts of the text
 * matched, so the style arguments (null in the app) are ignored and plain text is returned.
 */
public interface AutocompletePrediction {

    String getPlaceId();

    /** The place's name, such as "Sydney Opera House". */
    CharSequence getPrimaryText(CharacterStyle matchStyle);

    /** What follows the name, such as "Bennelong Point, Sydney NSW, Australia"; may be empty. */
    CharSequence getSecondaryText(CharacterStyle matchStyle);

    /** The whole description: primary and secondary text together. */
    CharSequence getFullText(CharacterStyle matchStyle);

    /** Returns a copy that stays valid after its buffer is released. */
    AutocompletePrediction freeze();
}
