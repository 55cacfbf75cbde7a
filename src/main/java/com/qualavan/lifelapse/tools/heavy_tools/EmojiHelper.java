/*
 * Turns Unicode code points into Java strings so the emoji constants below can be placed into
 * text; callers pass one of the constants to getEmojiByUnicode.
 */
package com.qualavan.lifelapse.tools.heavy_tools;

public class EmojiHelper {

    /**
     * Character.toChars gives one char for a code point in the Basic Multilingual Plane, such as
     * 0x26A0, and a surrogate pair of two chars for a higher one, such as 0x1F495.
     */
    public static String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    public static final int EMOJI_WARNING = 0x26A0;
    public static final int EMOJI_TWO_HEARTS = 0x1F495;
    public static final int EMOJI_PARTY_POPPER = 0x1F389;
    public static final int EMOJI_CAMERA = 0x1F4F7;
    public static final int EMOJI_VIDEO_CAMERA = 0x1F4F9;
    public static final int EMOJI_MUSIC_NOTES = 0x1F3B5;
    public static final int EMOJI_KISS_BLOWING = 0x1F618;
    public static final int EMOJI_SMILING_FACE = 0x1F60A;
    public static final int EMOJI_WOMAN_DANCING = 0x1F483;
    public static final int EMOJI_TIRED_FACE = 0x1F62B;
    public static final int EMOJI_HUGGING_FACE = 0x1F917;
    public static final int EMOJI_STAR_STRUCK = 0x1F929;

}
