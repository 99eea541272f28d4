package com.brisatix.file.sdk.download.async;

import java.io.IOException;
import java.io.InputStream;

public class AbstractInputStream extends InputStream {
    @Override
    public int read() throws IOException {
        return 0;
    }
}
