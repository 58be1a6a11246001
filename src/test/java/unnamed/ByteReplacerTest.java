/*
 * Checks that ByteReplacer rewrites a file in place, replacing every occurrence of a byte pattern
 * with one of equal length, and that it refuses a pattern and replacement of different lengths
 * without touching the file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ByteReplacerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void replacesEveryOccurrenceInPlaceAndRefusesOtherLength() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "abcXYZabcabXYZ".getBytes(StandardCharsets.US_ASCII));
        ByteReplacer.replaceInFile(file.getPath(), "XYZ".getBytes(), "123".getBytes());
        // "XYZ" at offsets 3 and 11 both become "123". The rest, including the partial "ab" at
        // offset 9, is left as it was.
        assertEquals("abc123abcab123", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

        try {
            ByteReplacer.replaceInFile(file.getPath(), "abc".getBytes(), "ab".getBytes());
            fail("lengths that differ are refused");
        } catch (Exception e) {
            assertEquals("sought length must match replacement length", e.getMessage());
        }
        // Reading the file again shows that the refused call left it unchanged.
        assertEquals("abc123abcab123", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }
}
