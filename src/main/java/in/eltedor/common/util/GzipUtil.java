/*
 * GZIP-compresses and decompresses data held in memory, either as byte arrays or as strings. The
 * string methods carry compressed bytes as ISO-8859-1 text, one char per byte, so
 * gzipDecompressString can recover the exact bytes that gzipCompressString produced. The original
 * text is encoded and decoded with the platform default charset on both sides, so a round trip
 * gives the same string when both ends share that charset. Null or empty strings are returned
 * unchanged.
 */
package in.eltedor.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * GZIP压缩
     */
    public static byte[] gzipCompress(byte[] bytes) throws IOException {
        // Tracks whether close already ran on the normal path, so the finally block closes the
        // stream only when an exception happened before that point.
        boolean closed = false;
        GZIPOutputStream gzipIn = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            gzipIn = new GZIPOutputStream(baos);
            gzipIn.write(bytes);
            gzipIn.flush();
            // close writes the GZIP trailer, so it must come before toByteArray; reading the
            // buffer earlier would return output missing its ending.
            gzipIn.close();
            closed = true;
            return baos.toByteArray();
        } finally {
            if (gzipIn != null && !closed) {
                gzipIn.close();
            }

        }
    }

    /**
     * GZIP解压缩
     */
    public static byte[] gzipDecompress(byte[] bytes) throws IOException {
        GZIPInputStream gzipOut = null;
        ByteArrayOutputStream out = null;
        try {
            gzipOut = new GZIPInputStream(new ByteArrayInputStream(bytes));
            out = new ByteArrayOutputStream();
            // The read buffer is sized to the compressed input length. The loop copies each chunk
            // until read returns -1 at end of data.
            byte[] buffer = new byte[bytes.length];
            int n = 0;
            while ((n = gzipOut.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (gzipOut != null) {
                gzipOut.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 对字符串进行GZIP压缩
     */
    public static String gzipCompressString(String str) throws IOException {
        // A null or empty input is returned as is, so "" compresses to "" and decompresses back to
        // "".
        if (str == null || str.length() == 0)
            return str;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipIn = new GZIPOutputStream(out);
        gzipIn.write(str.getBytes());
        gzipIn.close();
        // The result is built from the compressed bytes using ISO-8859-1, which maps every byte
        // value to one char.
        return out.toString("ISO-8859-1");
    }

    /**
     * 解压已经压缩的字符串
     */
    public static String gzipDecompressString(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ISO-8859-1 turns each char back into the single byte it came from, undoing the encoding
        // used by gzipCompressString.
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[str.length()];
        int n = 0;
        // Unlike gzipDecompress this loop stops only at -1. The buffer length is the string
        // length, which is never zero here because empty input returned earlier.
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        // Decodes with the platform default charset, matching the getBytes() call used when the
        // text was compressed.
        return out.toString();
    }

}
