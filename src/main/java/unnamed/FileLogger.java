/*
 * Appends single log records to Local_Logs/PDFSignAndVerify.txt under the current working
 * directory, creating the directory first when it is missing. Each log call attaches a fresh
 * FileHandler to the class-named logger, writes one record, then detaches and closes the handler,
 * so the file is not held open between calls.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class FileLogger {

    private boolean ensureLogDirectory() {
        try {
            File logDirectory = new File("Local_Logs");
            // if the directory does not exist, create it
            if (logDirectory.exists()) {
                return true;
            } else if (logDirectory.mkdir()) {
                return true;
            } else {
                System.out.println("Error in creating directory");
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * detailedMessage becomes parameter {0} of the message, which SimpleFormatter fills in; if the
     * directory cannot be created or the file cannot be opened, nothing is written and no error
     * reaches the caller.
     */
    public void log(Level logLevel, String message, Object detailedMessage) {
        try {
            boolean isAppend = true;
            String logFilePath = getLogFilePath();
            if (ensureLogDirectory()) {
                FileHandler fileHandler = new FileHandler(logFilePath, isAppend);
                fileHandler.setFormatter(new SimpleFormatter());
                Logger logger = Logger.getLogger(this.getClass().getName());
                logger.setUseParentHandlers(false); // keep records off the parent (console) handlers
                logger.addHandler(fileHandler);
                // run the logger.
                logger.log(logLevel, message, detailedMessage);
                logger.removeHandler(fileHandler);
                fileHandler.close();
            }
        } catch (IOException e) {

        }
    }

    private String getLogFilePath() {
        return ("Local_Logs" + File.separator + "PDFSignAndVerify.txt");
    }
}
