// Stand-in for the emoticon keyboard library: the emoticon set that XhsEmoticonsKeyBoardBar offers.
package com.keyboard.utils;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsKeyboardBuilder {
    /** {token, glyph} pairs: the token goes into the text, the glyph is drawn for it. */
    final List<String[]> emoticons;

    EmoticonsKeyboardBuilder(List<String[]> emoticons) {
        this.emoticons = new ArrayList<>(emoticons);
    }

    public List<String[]> getEmoticons() {
        return new ArrayList<>(emoticons);
    }
}
