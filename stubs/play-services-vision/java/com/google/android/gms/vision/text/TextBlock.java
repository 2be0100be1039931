// Stand-in for Google Play services Vision's TextBlock (no support-library release of play-services-vision exists); only what this app calls.
package com.google.android.gms.vision.text;

public class TextBlock {

    /** The text read in the block (the stand-in recognizer never reads any). */
    private String value;

    public String getValue() {
        return value;
    }
}
