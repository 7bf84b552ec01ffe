package com.dravaren.basesdk.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /**
     * Closes quietly; a null stream is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
