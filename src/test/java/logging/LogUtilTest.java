/*
 * Checks log rotation and the line format together: a log left by a previous run is moved to a
 * ".last" copy in the share folder, then three lines written through LogUtil must land in the
 * fresh log, each tagged with the calling file and method and ending in " -- " plus its text.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogUtilTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Rotation as ActivityMain does it: the log under files/, its ".last" copy under the share folder. */
    @Test
    public void rotationKeepsLastLogAndLinesNameTheirCaller() throws Exception {
        File share = dir.newFolder("share");
        File log = new File(dir.getRoot(), "App.log.txt");
        Files.write(log.toPath(), "previous run\n".getBytes());
        // Saved so the finally block can put back the original stream after logging has run.
        PrintStream stderr = System.err;
        try {
            LogUtil.rotateLog(share, log);
            LogUtil.logMessage("hello");
            // -1 is the byte 0xFF, so the three bytes print as the uppercase hex pairs 0A, FF and
            // 00.
            LogUtil.logBytes("hash = ", new byte[] {0x0A, -1, 0});
            try {
                Integer.parseInt("x");
            } catch (NumberFormatException e) {
                LogUtil.logException(e);
            }
            // Flushed before the file is read, since the logged lines go out through System.err.
            System.err.flush();
        } finally {
            System.setErr(stderr);
        }
        assertEquals(new File(share, "App.log.last.txt"), LogUtil.lastLogFile);
        assertEquals("previous run\n", new String(Files.readAllBytes(LogUtil.lastLogFile.toPath())));
        String[] lines = new String(Files.readAllBytes(log.toPath())).split("\n");
        // split drops the trailing empty string, so three logged lines give exactly three entries.
        assertEquals(3, lines.length);
        String at = "(LogUtilTest.java:rotationKeepsLastLogAndLinesNameTheirCaller:";
        assertTrue(lines[0], lines[0].contains(at) && lines[0].endsWith(" -- hello"));
        assertTrue(lines[1], lines[1].contains(at) && lines[1].endsWith(" -- hash = 0AFF00"));
        assertTrue(lines[2], lines[2].matches(".* -- NumberFormatException - LogUtilTest.java:"
                + "rotationKeepsLastLogAndLinesNameTheirCaller:\\d+ - For input string: \"x\""));
    }
}
