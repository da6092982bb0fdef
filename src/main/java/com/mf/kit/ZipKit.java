package com.mf.kit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive into a folder.
 */
public class ZipKit {

	public ZipKit() {
	}

	/**
	 * Extracts every entry of zipPath under destDir, keeping the archive's folders. With
	 * overwrite false a file that already exists in destDir is kept as it is.
	 */
	public void unzip(String zipPath, String destDir, boolean overwrite) throws Exception {
		File dest = new File(destDir);
		dest.mkdirs();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File f = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				if (f.exists() && !overwrite)
					continue;
				if (f.getParentFile() != null)
					f.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(f);
				try {
					UtilToolKit.copyFileInputStream(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
