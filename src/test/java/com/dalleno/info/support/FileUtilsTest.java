/*
 * Checks FileUtils.writeFile with a small bitmap. It must write a non-empty file and leave no
 * descriptor of this process open on it. A target whose folders do not exist must make it throw
 * FileNotFoundException to the caller. Open descriptors are counted by resolving each link under
 * /proc/self/fd, so the check relies on Linux.
 */
package com.dalleno.info.support;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The written file is closed again; a file that cannot be opened is the caller's error. */
    @Test
    public void writeFileClosesTheFileAndReportsOneItCannotOpen() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File file = new File(folder.getRoot(), "attrCompressedFile.png");
        FileUtils.writeFile(null, file, bmp, 0);
        assertTrue(file.length() > 0);
        // Zero descriptors open on the path means the output stream was closed after writing.
        assertEquals(0, openOn(file));

        File missing = new File(folder.getRoot(), "no/such/folder/picture.png");
        assertThrows(FileNotFoundException.class, () -> FileUtils.writeFile(null, missing, bmp, 0));
    }

    /** How many of this process's descriptors are open on the file (Linux). */
    private static long openOn(File file) throws IOException {
        // Canonical, so it matches the resolved link targets listed under /proc.
        String path = file.getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (IOException e) {
                    // A descriptor that closes during the listing, or cannot be read as a link, is
                    // simply not counted.
                    return false;
                }
            }).count();
        }
    }
}
