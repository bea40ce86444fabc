/*
 * Extracts a zip archive bundled in the app's assets into a directory on storage, streaming each
 * entry through a 1 MiB buffer. Existing files and directories are kept unless override is true.
 * Before each file entry is written, ensureZipPathSafety checks that its resolved path lies inside
 * the destination; the first entry that fails stops the extraction and leaves what was already
 * written.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {

    /**
     * zipFile is the destination directory, created if missing; assetsPath names the archive
     * inside assets.
     */
    public static void unZip(Context context, String assetsPath, String zipFile, boolean override) throws IOException {

        File desDir = new File(zipFile);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }

        AssetManager am = context.getAssets();
        InputStream inputStream = am.open(assetsPath);
        ZipInputStream zin = new ZipInputStream(inputStream);
        ZipEntry ze = null;
        final int BUFF_SIZE = 1048576;
        byte[] buffer = new byte[BUFF_SIZE];
        while ((ze = zin.getNextEntry()) != null) {
            if (ze.isDirectory()) {
                File unzipFile = new File(zipFile + File.separator + ze.getName());

                if (override || !unzipFile.exists()) unzipFile.mkdir();

            } else {
                File unzipFile = new File(zipFile + File.separator + ze.getName());
                try {
                    ensureZipPathSafety(unzipFile, zipFile);
                } catch (Exception e) {

                    e.printStackTrace();

                    return;
                }
                if (override || !unzipFile.exists()) {
                    unzipFile.getParentFile().mkdirs();
                    unzipFile.createNewFile();
                    FileOutputStream fout = new FileOutputStream(unzipFile);
                    int size;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies one entry only.
                    while ((size = zin.read(buffer)) > 0) {
                        fout.write(buffer, 0, size);
                    }

                    fout.close();
                }
            }
        }

        zin.close();

    }

    /**
     * Canonical paths resolve ".." segments and symbolic links, so an entry name such as ../x
     * resolves outside the destination and no longer starts with its path; the method throws in
     * that case.
     */
    public static void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {
        String destDirCanonicalPath = (new File(destDirectory)).getCanonicalPath();
        String outputFileCanonicalPath = outputFile.getCanonicalPath();
        if (!outputFileCanonicalPath.startsWith(destDirCanonicalPath)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", outputFileCanonicalPath));
        }
    }

}
