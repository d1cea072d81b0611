/*
 * Regex constants, compiled once at class load, that match HTML break tags, newline sequences and
 * several character entities in text.
 */
package com.ralnetix.service.android;

import java.util.regex.Pattern;

public class TextPatterns {
    /**
     * Matches <br>, <br/> and <br /> in all four casings, but the <p> forms only in all lower or
     * all upper case.
     */
    public static final Pattern brPattern = Pattern.compile("(<br>|<br\\/>|<br \\/>|<BR>|<BR\\/>|<BR \\/>|<Br>|<Br\\/>|<Br \\/>|<bR>|<bR\\/>|<bR \\/>|<p>|<p\\/>|<p \\/>|<P>|<P\\/>|<P \\/>)");
    public static final Pattern newlinePattern = Pattern.compile("(\r\n|\n\r|\r|\n)");
    public static final Pattern rdquoPattern = Pattern.compile("(\\&rdquo;|\\&ldquo;)");
    public static final Pattern quotePattern = Pattern.compile("(\\&quot;|\\&rsquo;|\\&lsquo;)");
    public static final Pattern nbspPattern = Pattern.compile("\\&nbsp;");
}
