/*
 * An IOException subtype for document load failures, optionally carrying a message.
 */
package world.romas.easycalc.exception;

import java.io.IOException;

public class LoadDocumentException extends IOException {
    public LoadDocumentException() {
    }

    public LoadDocumentException(String message) {
        super(message);
    }
}
