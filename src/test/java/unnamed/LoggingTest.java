/*
 * Checks both logging routes of PdfSignAndVerify. With a LoggerClient, messages go through
 * LoggerClient's java.util.logging logger at the levels it maps. With none, they go to a file
 * under Local_Logs. validateSignInputs on an empty Hashtable triggers them, logging one INFO and
 * one SEVERE message in that order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.log.LoggerClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LoggingTest {

    @Test
    public void writesMessagesThroughTheLoggerClient() {
        final List records = new ArrayList();
        // The handler keeps level and text as one string per record, so the order and the levels
        // can be compared in a single assertion.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                records.add(record.getLevel() + " " + record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(LoggerClient.class.getName());
        // The handler is attached to the logger that LoggerClient writes to, and is removed in
        // finally so later tests do not feed it.
        logger.addHandler(handler);
        try {
            new PdfSignAndVerify(true, new LoggerClient()).validateSignInputs(new Hashtable());
        } finally {
            logger.removeHandler(handler);
            new PdfSignAndVerify();
        }
        // INFO then SEVERE, as LoggerClient maps them; the texts are matched exactly as written.
        assertEquals("[INFO Recieved a request to sign a PDF document., SEVERE Check the hashtable parameter.]",
                records.toString());
    }

    @Test
    public void logsToFileWithoutLoggerClientAndReleasesHandlers() {
        // Clears the shared static logger before the constructor runs, so the result does not
        // depend on what an earlier test left there.
        PdfSignAndVerify.javaLogger = null;
        Response response = new PdfSignAndVerify(false, null).validateSignInputs(new Hashtable());
        assertEquals("Check the hashtable parameter.", response.getMessage());
        // The call leaves no handler on FileLogger's logger, and the log file exists under
        // Local_Logs relative to the working directory.
        assertEquals(0, Logger.getLogger(FileLogger.class.getName()).getHandlers().length);
        assertTrue(new File("Local_Logs", "PDFSignAndVerify.txt").isFile());
    }
}
