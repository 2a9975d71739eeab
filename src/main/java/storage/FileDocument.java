package storage;

import java.io.File;

/** A document held as a plain file. */
public final class FileDocument {

    public final File file;

    public FileDocument(File file) {
        this.file = file;
    }
}
