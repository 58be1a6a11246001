package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader {

    /**
     * Static, so it is shared by every instance and thread, and the latest call anywhere wins.
     * Only readAllBytes sets it on success, so after a successful temp-file call it still holds an
     * earlier message.
     */
    static String lastMessage = null;

    public byte[] readAllBytes(InputStream inputStream) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Try-with-resources on the parameter closes the caller's stream, on success or failure.
        try (inputStream) {

            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, and 0 only for a zero-length buffer, so >
            // 0 ends the loop just at end of stream here.
            while ((len = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            } // while()

            // close streams
            byteArrayOutputStream.close();
            setLastMessage("Successfully copied");

        } catch (IOException e) {
            setLastMessage(e.getMessage());
        } // try ... catch()

        // After an IOException, this returns the bytes read so far, possibly none. Check
        // getLastMessage to tell.
        return byteArrayOutputStream.toByteArray();

    } // readAllBytes()

    /**
     * creates a temporary PDF file in the given folder, or in the default temp folder
     * @param dir required directory to create temps
     * @return absolute path of the file, or null on failure
     */
    public String createTempPdfFile(File dir) {

        File tempFlatFile = null;
        String stringFlatFile = null;

        try {

            // A null or nonexistent dir silently falls back to the default temp folder.
            if (dir != null && dir.exists()) {
                tempFlatFile = File.createTempFile("FSPRO", ".PDF", dir);
            } else {
                tempFlatFile = File.createTempFile("FSPRO", ".PDF");
            } // if ... else()

            stringFlatFile = tempFlatFile.getAbsolutePath();

        } catch (IOException ie) {
            setLastMessage(ie.getMessage());
        } // try ... catch()

        return stringFlatFile;

    } // createTempPdfFile()

    /**
     * creates a temporary file with the given extension in the given folder, or in the default temp folder
     * @param dir required directory to create temps
     * @return absolute path of the file, or null on failure
     */

    public String createTempFileWithSuffix(File dir, String extension) {

        File tempFlatFile = null;
        String stringFlatFile = null;

        try {

            if (dir != null && dir.exists()) {
                // File.createTempFile uses ".tmp" when extension is null. The prefix "FSPRO" meets
                // its three-character minimum.
                tempFlatFile = File.createTempFile("FSPRO", extension, dir);
            } else {
                tempFlatFile = File.createTempFile("FSPRO", extension);
            } // if ... else()

            stringFlatFile = tempFlatFile.getAbsolutePath();

        } catch (IOException ie) {
            setLastMessage(ie.getMessage());
        } // try ... catch()

        return stringFlatFile;

    } // createTempFileWithSuffix()

    private void setLastMessage(String message) {
        lastMessage = message;
    } // setLastMessage()

    public String getLastMessage() {
        return lastMessage;
    } // getLastMessage()

} // StreamReader()
