package norrolio.common.net;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stateless helpers for writing single-entry zip archives.
 */
public final class ZipUtils {

    //Create a zip file.
    //
    //Inputs:
    //sourceFile - the file to zip.
    //targetFile - the zip file to generate.
    //fileName - the name to give to the entry in the zip file
    //
    //Throws: IOException
    public static void zipFile(File sourceFile, File targetFile, String fileName) throws IOException {
        // Creating the stream creates or truncates targetFile, even if reading sourceFile fails
        // later.
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));
        try {
            ZipEntry entry = new ZipEntry(fileName);
            zipOutputStream.putNextEntry(entry);

            byte[] buffer = new byte[8192];
            InputStream inputStream = new FileInputStream(sourceFile);
            try {
                // read returns -1 only at end of stream, so a 0-byte source writes an empty entry.
                for (int bytesRead = inputStream.read(buffer, 0, buffer.length);bytesRead != -1;) {
                    zipOutputStream.write(buffer, 0, bytesRead);
                    bytesRead = inputStream.read(buffer, 0, buffer.length);
                 }
            } finally {
                inputStream.close();
            }

            zipOutputStream.closeEntry();
        } finally {
        	// Closing also finishes the archive's central directory; without it the file is not a
        	// valid zip.
        	zipOutputStream.close();
        }
    }
}
