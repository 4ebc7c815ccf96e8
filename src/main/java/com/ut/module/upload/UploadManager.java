/*
 * Reads record files from a store's folder into byte packages of about 64 KB, and deletes a
 * package's files only when release is called. A package whose upload fails can therefore be
 * gathered again. Both methods are synchronized on the manager, so gathering and deleting do not
 * interleave.
 */
package com.ut.module.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import com.ut.core.ConfigStore;

/**
 * Gathers the stored records into packages to upload, and deletes them once uploaded
 */
public class UploadManager {

	/**
	 * Limit in bytes. A first record larger than this still goes out alone.
	 */
	private static final int MAX_PACKAGE_SIZE = 64 * 1024;
	private final File dir;

	public UploadManager(ConfigStore config) {
		dir = config.getDir();
	}

	/** next package of the named records (one record per line); null when none of them is stored */
	public synchronized UploadPackage getUploadPackage(boolean isService, List<String> names) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		List<String> recordNames = new ArrayList<String>();
		for (String name : names) {
			File f = new File(dir, name);
			if (!f.isFile()) {
				continue;
			}
			byte[] record = read(f);
			// Unreadable records are skipped. A record that would push a non-empty package past
			// the limit is skipped too, though later, smaller ones can still fit: with 60 KB
			// gathered, a 10 KB record is skipped and a following 3 KB record is added.
			if (record == null || (data.size() > 0 && data.size() + record.length > MAX_PACKAGE_SIZE)) {
				continue;
			}
			// Newlines go only between records, so a package has none at its start or end.
			if (data.size() > 0) {
				data.write('\n');
			}
			data.write(record, 0, record.length);
			recordNames.add(name);
		}
		return recordNames.isEmpty() ? null : new UploadPackage(data.toByteArray(), recordNames);
	}

	public synchronized void release(UploadPackage pkg) {
		for (String name : pkg.getRecordNames()) {
			new File(dir, name).delete();
		}
	}

	/**
	 * Returns the file's whole content, or null when opening or reading throws; the stream is
	 * closed either way.
	 */
	private static byte[] read(File f) {
		try (FileInputStream in = new FileInputStream(f)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static class UploadPackage {
		private final byte[] data;
		private final List<String> recordNames;

		UploadPackage(byte[] data, List<String> recordNames) {
			this.data = data;
			this.recordNames = recordNames;
		}

		public byte[] getData() {
			return data;
		}

		public List<String> getRecordNames() {
			return recordNames;
		}
	}
}
