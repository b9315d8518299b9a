/*
 * Compresses and decompresses byte arrays wholly in memory in the gzip format; the output of
 * compress is the input decompress expects.
 */
package in.eltedor.encryption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	public static byte[] compress(byte[] data)
			throws IOException {
		boolean shouldClose = false;
		OutputStream os = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			os = new GZIPOutputStream(baos);
			os.write(data);
			os.flush();
			// Closing finishes the gzip stream and writes its trailer, so it must happen before
			// toByteArray or the bytes would be incomplete.
			os.close();
			// Marks the stream closed so the finally block closes it only when an earlier step
			// threw.
			shouldClose = true;
			return baos.toByteArray();
		} finally {
			if ((os != null) && !shouldClose) {
				os.close();
			}
		}
	}

	public static byte[] decompress(byte[] data)
			throws IOException {
		InputStream is = null;
		ByteArrayOutputStream baos= null;
		try {
			is = new GZIPInputStream(new ByteArrayInputStream(data));
			baos= new ByteArrayOutputStream();
			// Reads in chunks as large as the compressed input; read returns -1 at end of stream,
			// which ends the loop.
			byte[] buf = new byte[data.length];
			while (true) {
				int len = is.read(buf);
				if (len <= 0) {
					break;
				}

				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		} finally {
			if (is != null) {
				is.close();
			}
			if(baos != null){
				baos.close();
			}
		}
	}
}
