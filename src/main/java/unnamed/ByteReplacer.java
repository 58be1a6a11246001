/*
 * Replaces every non-overlapping occurrence of one byte sequence with another of equal length
 * directly inside a file, by memory-mapping the whole file read-write and scanning it byte by
 * byte. replaceInFile checks the lengths, replaceInMappedFile maps and flushes the file,
 * replaceAll scans and counts, and matchesAt and writeReplacement compare and overwrite at a
 * single offset. The file size never changes, because exactly replace.length bytes are written per
 * match.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import lombok.SneakyThrows;

public class ByteReplacer {
    private static boolean matchesAt(MappedByteBuffer data, byte[] searchedfor,
            int startpos) {
        for (int i = 0; i < searchedfor.length; i++) {
            if (searchedfor[i] != data.get(startpos + i)) {
                return false;
            }
        }
        return true;
    }

    private static void writeReplacement(MappedByteBuffer data, byte[] replace,
            byte[] replacefor, int startpos) {
        // pad with spaces when the replacement is shorter
        for (int i = 0; i < replace.length; i++) {
            data.put(startpos + i, (i < replacefor.length) ? replacefor[i]
                    : (byte) ' ');
        }
    }

    private static void replaceAll(MappedByteBuffer data, byte[] replace,
            byte[] replacefor, int size) {
        int counter = 0;
        // The last start checked is size minus the pattern length, so a comparison never reads
        // past the end; e.g. "aa" in "aaaa" matches at 0, the skip moves the scan to 2, it matches
        // again and 2 is printed.
        for (int i = 0; i <= (size - replace.length); i++) {
            if (matchesAt(data, replace, i)) {
                writeReplacement(data, replace, replacefor, i);
                i += replace.length - 1;
                counter++;
            }
        }
        System.out.println(counter);
    }

    private static void replaceInMappedFile(File inputFile, byte[] replace,
            byte[] replacefor) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(inputFile, "rw");

        try {
            MappedByteBuffer data = raf.getChannel().map(
                    FileChannel.MapMode.READ_WRITE, 0,
                    (int) raf.getChannel().size());
            replaceAll(data, replace, replacefor, (int) raf.getChannel().size());
            // force pushes the mapped changes out to the file before the finally block closes it.
            data.force();
        } finally {
            raf.close();
        }
    }

    @SneakyThrows
    public static void replaceInFile(String fileLocation, byte[] replace,
            byte[] replacefor) {
        if (replace.length != replacefor.length) {
            throw new Exception("sought length must match replacement length");
        }

        replaceInMappedFile(new File(fileLocation), replace, replacefor);
    }
}
