/*
 * Decodes a zip held in memory into a map from entry name to text, in entry order, read as GB2312,
 * and counts regex matches in a text.
 */
package dordalix.excel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/** Reads a downloaded zip: entry name to its text. */
final class ExcelTestSupport {
	static Map<String, String> entries(byte[] zip) throws IOException {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
			entries.put(entry.getName(), IOUtils.toString(in, "GB2312"));
		}
		return entries;
	}

	static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so "banana" split on "a" gives 4 pieces and a
		// count of 3.
		return text.split(part, -1).length - 1;
	}
}
