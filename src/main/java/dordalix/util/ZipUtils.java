/*
 * Packs the regular files directly inside one directory into a single zip, one entry per file,
 * named by its bare file name.
 */
package dordalix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Zip 压缩工具类
 */
public abstract class ZipUtils {
	private ZipUtils() {}

	/**
	 * 将目录下的所有文件压缩为一个zip文件，条目名为文件名
	 * @param zipFilename zip文件完整路径
	 * @param folderPath 需要压缩的目录
	 * @throws IOException
	 */
	public static void zip(String zipFilename, String folderPath) throws IOException {
		File[] files = new File(folderPath).listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {
			throw new IOException("目录不存在:" + folderPath);
		}
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilename));
		try {
			for (File file : files) {
				if (!file.isFile()) continue;
				zos.putNextEntry(new ZipEntry(file.getName()));
				FileUtils.copyFile(file, zos);
				zos.closeEntry();
			}
		} finally {
			// Closing in finally writes the end of the zip and releases the file even when copying
			// an entry fails.
			IOUtils.closeQuietly(zos);
		}
	}
}
