/*
 * Tests run QuareRel.main end to end on real files in the working folder and capture what it
 * prints by swapping System.out. Each test writes its input, deletes any expected output first so
 * a stale file cannot satisfy the check, runs main, then compares the output bytes and the printed
 * text. Encoding must invert every byte and end the file in 0xF5, while decoding must invert back
 * and end in a dot.
 */
package quarerel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Runs the program as a user would; surefire's working folder is target/test-run. */
class QuareRelTest {

    private static final String USAGE = "Usage: quareRel [-e,-d] FILE";
    private static final byte[] TEXT = "Hi\nyou\n".getBytes();

    /**
     * Returns everything main printed; the finally block restores System.out even if main throws,
     * so later tests don't print into a dead buffer.
     */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            QuareRel.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /**
     * Builds the expected encoded bytes by bitwise-negating each byte (for example 'H', 0x48,
     * becomes 0xB7) and then overwriting the last one; an empty array would fail on index -1.
     */
    private static byte[] inverted(byte[] bytes, int last) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) ~bytes[i];
        }
        result[result.length - 1] = (byte) last;
        return result;
    }

    @Test
    void encodeWritesInvertedBytesEndingInF5() throws Exception {
        Files.write(Path.of("enc.txt"), TEXT);
        // Removing the old output means the next assertion can only pass on a file this run wrote.
        Files.deleteIfExists(Path.of("enc.ble"));
        String printed = run("-e", "enc.txt");
        assertArrayEquals(inverted(TEXT, 0xF5), Files.readAllBytes(Path.of("enc.ble")));
        assertTrue(printed.contains("Saved decoded File to: enc.ble"), printed);
        // Empty input is checked by size alone, since the inverted helper cannot take zero bytes.
        Files.write(Path.of("enc.txt"), new byte[0]);
        run("-e", "enc.txt");
        assertEquals(0, Files.size(Path.of("enc.ble")));
    }

    @Test
    void decodeWritesInvertedBytesEndingInDot() throws Exception {
        Files.write(Path.of("dec.ble"), inverted(TEXT, 0xF5));
        Files.deleteIfExists(Path.of("dec.txt"));
        String printed = run("-d", "dec.ble");
        // The trailing newline of TEXT comes back as a dot.
        assertEquals("Hi\nyou.", Files.readString(Path.of("dec.txt")));
        assertTrue(printed.contains("Saved decoded File to: dec.txt"), printed);
        Files.write(Path.of("dec.ble"), new byte[0]);
        run("-d", "dec.ble");
        assertEquals(0, Files.size(Path.of("dec.txt")));
    }

    @Test
    void wrongArgumentsPrintUsage() throws Exception {
        String printed = run("-e");
        assertTrue(printed.startsWith("Invalid argument count") && printed.contains(USAGE), printed);
        Files.write(Path.of("opt.txt"), TEXT);
        printed = run("-x", "opt.txt");
        assertTrue(printed.startsWith("Unknown option: -x") && printed.contains(USAGE), printed);
    }

    @Test
    void badInputIsReportedAndWritesNothing() throws Exception {
        Path missing = Path.of("missing.txt");
        Files.deleteIfExists(missing);
        assertEquals("Cannot read file: " + missing.toAbsolutePath(), run("-e", "missing.txt").trim());
        Files.write(Path.of("chk.dat"), TEXT);
        Files.deleteIfExists(Path.of("chk.ble"));
        Files.deleteIfExists(Path.of("chk.txt"));
        // The .dat file is rejected by both modes, and neither output file may appear.
        assertEquals("Invalid file found, no TXT", run("-e", "chk.dat").trim());
        assertEquals("Invalid file found, no BLE", run("-d", "chk.dat").trim());
        assertFalse(Files.exists(Path.of("chk.ble")) || Files.exists(Path.of("chk.txt")));
    }
}
