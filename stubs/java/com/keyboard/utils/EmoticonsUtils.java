// Stand-in for the emoticon keyboard library (com.keyboard.utils.EmoticonsUtils): the emoticon set.
// An emoticon travels in text as its token ("[smile]") and is drawn as a Unicode emoji.
package com.keyboard.utils;

import android.content.Context;

import java.util.Arrays;

public class EmoticonsUtils {
    static final String[][] EMOTICONS = {
            {"[smile]", "\uD83D\uDE0A"}, {"[laugh]", "\uD83D\uDE04"}, {"[wink]", "\uD83D\uDE09"},
            {"[love]", "\uD83D\uDE0D"}, {"[cool]", "\uD83D\uDE0E"}, {"[think]", "\uD83E\uDD14"},
            {"[sad]", "\uD83D\uDE22"}, {"[cry]", "\uD83D\uDE2D"}, {"[angry]", "\uD83D\uDE20"},
            {"[shock]", "\uD83D\uDE32"}, {"[sleepy]", "\uD83D\uDE34"}, {"[thumbsup]", "\uD83D\uDC4D"},
            {"[clap]", "\uD83D\uDC4F"}, {"[heart]", "\u2764"}, {"[flower]", "\uD83C\uDF39"},
            {"[car]", "\uD83D\uDE97"}};

    public static EmoticonsKeyboardBuilder getSimpleBuilder(Context context) {
        return new EmoticonsKeyboardBuilder(Arrays.asList(EMOTICONS));
    }

    /** The glyph of a token, or null for text that is not a token. */
    static String glyphOf(String token) {
        for (String[] emoticon : EMOTICONS) {
            if (emoticon[0].equals(token)) {
                return emoticon[1];
            }
        }
        return null;
    }
}
