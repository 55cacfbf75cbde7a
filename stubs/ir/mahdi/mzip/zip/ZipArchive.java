// Stand-in for mzip-android (ir.mahdi.mzip.zip): unpacks an archive with java.util.zip; only the members this
// app calls.
package ir.mahdi.mzip.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Refuses any non-empty password with an IOException, unlike the library, which is built on zip4j
 * and opens password-protected archives; an entry whose canonical path leaves the destination also
 * stops the unzip with an IOException.
 */
public class ZipArchive {
    public static void unzip(String zipFile, String destination, String password) throws IOException {
        if (password != null && !password.isEmpty()) {
            throw new IOException("Password-protected archives are not supported");
        }
        File root = new File(destination).getCanonicalFile();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName()).getCanonicalFile();
                if (!file.toPath().startsWith(root.toPath())) {
                    throw new IOException("Entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(file);
                } else {
                    mkdirs(file.getParentFile());
                    copy(zip, file);
                }
            }
        }
    }

    private static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
