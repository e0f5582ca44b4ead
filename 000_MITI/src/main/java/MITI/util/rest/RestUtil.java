package MITI.util.rest;

import java.io.IOException;
import java.io.InputStream;

public class RestUtil {
	public static String readStream(InputStream in, String charset) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), charset);
		}
	}
}
