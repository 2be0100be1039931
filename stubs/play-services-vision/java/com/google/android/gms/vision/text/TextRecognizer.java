// Stand-in for Google Play services Vision's TextRecognizer (no support-library release of play-services-vision exists); only what this app calls.
// It behaves as on a device without the text-recognition model: not operational, and it finds no text.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class TextRecognizer {

    private TextRecognizer() {
    }

    /** There is no on-device model here, so the recognizer never becomes operational. */
    public boolean isOperational() {
        return false;
    }

    /** Without the model no text block is found. */
    public SparseArray<TextBlock> detect(Frame frame) {
        return new SparseArray<>();
    }

    /** No native detector is held here, so there is nothing to free. */
    public void release() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
