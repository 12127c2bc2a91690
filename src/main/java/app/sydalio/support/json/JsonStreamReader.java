package app.sydalio.support.json;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * The reader a JSON response is parsed from; counts what was read (characters of the decoded
 * response) for the log.
 */
public class JsonStreamReader extends FilterReader {

    private long read = 0;

    public JsonStreamReader(Reader in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int c = super.read();
        if (c >= 0) {
            read++;
        }
        return c;
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        if (n > 0) {
            read += n;
        }
        return n;
    }

    public long getBytesRead() {
        return read;
    }
}
