/*
 * Extracts every entry of a zip archive into a target directory, defaulting to the archive's own
 * folder when the target is null. Each entry's canonical path is checked against the canonical
 * target before anything is written, directories and missing parent folders are created on demand,
 * and file contents are copied stream to stream. Any failure, including the path check or a
 * directory that cannot be created, makes unzip return false; entries written before the failure
 * stay on disk.
 */
package com.soltato.seville.helpers;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {
    private static void createDir(File dir) {
        Log.d("ZipUtil", "Creating dir " + dir.getName());
        if(!dir.mkdirs())
            throw new RuntimeException("Can not create dir " + dir);
    }

    public static boolean unzip(File zipFile, String targetDirectory) {
        if (targetDirectory == null)
            targetDirectory = zipFile.getParent();

        // Closing the archive also closes an entry stream left open when its output file fails.
        try (ZipFile zf = new ZipFile(zipFile)) {
            // entries must stay inside the canonical target directory
            String canonicalTarget = new File(targetDirectory).getCanonicalPath();
            Enumeration<? extends ZipEntry> zipEnum = zf.entries();
            while (zipEnum.hasMoreElements()) {
                ZipEntry ze = zipEnum.nextElement();
                String cetPath = new File(targetDirectory, ze.getName()).getCanonicalPath();

                // The appended separator keeps a sibling such as /data/out2 from passing as inside
                // /data/out; an entry like ../x resolves outside the target and aborts the whole
                // extraction.
                if (!cetPath.equals(canonicalTarget) && !cetPath.startsWith(canonicalTarget + File.separator)) {
                    throw new SecurityException("SecurityException");
                }

                if (ze.isDirectory()) {
                    File d = new File(targetDirectory, ze.getName());
                    if (!d.exists())
                        createDir(d);
                } else {
                    File f = new File(targetDirectory, ze.getName());
                    if(!f.getParentFile().exists())
                        createDir(f.getParentFile());
                    BufferedInputStream in = new BufferedInputStream(zf.getInputStream(ze));
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                    try {
                        org.apache.commons.io.IOUtils.copy(in, out);
                    }
                    finally {
                        // Closing out flushes the buffered data to the file.
                        out.close();
                        in.close();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
        catch (Exception e) {
            return false;
        }
    }
}
