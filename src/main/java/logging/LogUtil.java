/*
 * Static logging helpers that write caller-tagged lines to stderr or stdout. rotateLog sets the
 * shared static flags and file fields, copies the previous log to a ".last" sibling in the config
 * directory, then points stderr at the log file. It needs to run before the log methods for their
 * stderr output to land in that file. Each line is prefixed with a timestamp and the caller's
 * file, method and line, read from a fixed stack depth.
 */
package logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LogUtil {
    public static File lastLogFile;
    public static File logFile;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
    /**
     * When set, each line goes to stderr with a prefix, and toStdout adds a copy on stdout after a
     * tab-and-equals marker instead of the prefix.
     */
    public static boolean plainOutput = false;
    public static boolean toStdout = false;

    public static String buildLogPrefix() {
        // The fixed depth only finds the intended caller when this is called directly from one of
        // the logging methods below. Adding a wrapper shifts it. A Throwable's trace starts at
        // this method on every VM (Thread.getStackTrace adds VM frames on Android only).
        StackTraceElement caller = new Throwable().getStackTrace()[2];

        String callerPlace = "(" + caller.getFileName() + ":" +
                caller.getMethodName() + ":" +
                caller.getLineNumber() + ")";

        return "-- " + dateFormat.format(new Date()) + " -- " + callerPlace + " -- ";
    }

    public static void redirectStderr(File logFile) throws IOException {
        // createNewFile throws IOException if the file cannot be created, for example when its
        // directory is missing.
        if (!logFile.exists()) logFile.createNewFile();
        // Not appending, so each redirect truncates the file. The stream is buffered and flushed
        // at each line.
        PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile, false)), true);

        // From here on, every System.err write, including the plain-output lines below, goes to
        // the file.
        System.setErr(out);
    }

    public static void logException(Exception ex) {
        String errorDescription = ex.getClass().getSimpleName();

        String callerFile = new Throwable().getStackTrace()[1].getFileName();

        for (StackTraceElement st : ex.getStackTrace()) {
            if (st.getFileName() != null && st.getFileName().equals(callerFile))
                errorDescription += " - " + st.getFileName() + ":" + st.getMethodName() + ":" + st.getLineNumber();
        }

        errorDescription += " - " + ex.getMessage();

        if (plainOutput) {
            System.err.println(buildLogPrefix() + errorDescription);
            if (toStdout) System.out.print("\t\t====\t");
            else return;
        } else {
            errorDescription = buildLogPrefix() + errorDescription;
        }
        (toStdout ? System.out : System.err).println(errorDescription);
    }

    public static void logMessage(String logText) {
        if (plainOutput) {
            System.err.println(buildLogPrefix() + logText);
            if (toStdout) System.out.print("\t\t====\t");
            else return;
        } else {
            logText = buildLogPrefix() + logText;
        }
        (toStdout ? System.out : System.err).println(logText);
    }

    public static void logBytes(String logText, byte[] bytes) {
        StringBuilder strBuilder = new StringBuilder(256);
        // Each byte becomes two uppercase hex digits with no separator, so {0x0A, -1} gives
        // "0AFF". Negative bytes format as their unsigned value.
        for (int i = 0; i < bytes.length; ++i)
            strBuilder.append(String.format("%02X", bytes[i]));

        if (plainOutput) {
            System.err.println(buildLogPrefix() + logText + strBuilder.toString());
            if (toStdout) {
                System.out.print("\t\t====\t");
                System.out.println(logText + strBuilder.toString());
            } else return;
        } else {
            logText = buildLogPrefix() + logText + strBuilder.toString();
            (toStdout ? System.out : System.err).println(logText);
        }
    }

    public static void rotateLog(File configDir, File logFile) throws IOException {
        LogUtil.logFile = logFile;
        // Forces plain output to stderr only, so once stderr is redirected every log line reaches
        // the file.
        LogUtil.toStdout = false;
        LogUtil.plainOutput = true;

        String fileName = logFile.getName();
        int divPoint = fileName.lastIndexOf(".");
        // Inserts ".last" before the extension, so app.log becomes app.last.log. A name without a
        // dot makes lastIndexOf return -1, and substring then throws.
        fileName = fileName.substring(0, divPoint) + ".last" + fileName.substring(divPoint);
        lastLogFile = new File(configDir, fileName);
        // The copy has to finish before redirectStderr, which truncates logFile.
        if (LogUtil.logFile.exists()) {
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(LogUtil.logFile));
                out = new BufferedOutputStream(new FileOutputStream(lastLogFile));

                System.out.println("\t====\tCreated : " + lastLogFile.getAbsolutePath());
                byte[] bBuf = new byte[1024];
                int l = 0;
                while ((l = in.read(bBuf)) > 0) {
                    out.write(bBuf, 0, l);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        redirectStderr(logFile);
    }
}
