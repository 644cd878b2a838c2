package com.company.product.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class StreamUtils {

    private StreamUtils() {
    }

    /** Opens a file, or a class path resource where no such file exists. */
    public static InputStream getResourceAsStream(String path) throws IOException {
        if (Files.isRegularFile(Path.of(path))) {
            return new FileInputStream(path);
        }
        InputStream in = StreamUtils.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("No such resource: " + path);
        }
        return in;
    }
}
