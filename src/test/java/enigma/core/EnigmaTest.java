/*
 * Checks a machine built from fixed tables: equal rotors and start positions undo an encoding,
 * letters never map to themselves, and positions step like an odometer.
 */
package enigma.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Tests the rules of the rotor machine
 */
public class EnigmaTest {

    /**
     * Two rotors and a reflector pairing neighbours, for size values
     */
    private Enigma machine(int size, int... positions) {
        int rotors[][] = new int[3][size];
        for (int x = 0; x < size; x++) {
            // 3 and 5 share no factor with 26 or 256, so both rows are permutations; for size 26,
            // x = 25 gives 76 % 26 = 24.
            rotors[0][x] = (x * 3 + 1) % size;
            rotors[1][x] = (x * 5 + 7) % size;
            rotors[2][x] = x ^ 1;
        }
        Enigma enigma = new Enigma(rotors);
        enigma.setIndexes(positions);
        return enigma;
    }

    @Test
    public void sameRotorsAndPositionsDecryptWhatTheyEncrypted() {
        String secret = machine(26, 3, 14, 15).encodeString("Hello, World!");
        // Removing the capitals leaves only the punctuation and the space, so letters come out
        // upper-cased.
        assertEquals(", !", secret.replaceAll("[A-Z]", ""));
        for (int x = 0; x < 5; x++) {
            assertNotEquals("HELLO".charAt(x), secret.charAt(x));
        }
        assertEquals("HELLO, WORLD!", machine(26, 3, 14, 15).encodeString(secret));

        Enigma encoder = machine(256, 200, 9, 255);
        Enigma decoder = machine(256, 200, 9, 255);
        for (int x = 0; x < 256; x++) {
            assertEquals(x, decoder.encodeNumber(encoder.encodeNumber(x)));
        }
        // 256 is one past the table for this size, and it gives -1.
        assertEquals(-1, encoder.encodeNumber(256));
    }

    @Test
    public void positionsStepLikeAnOdometer() {
        Enigma enigma = machine(26, 25, 25, 4);
        enigma.encodeChar('A');
        // The first 25 wraps to 0 and carries, the second 25 wraps and carries, and 4 becomes 5.
        assertArrayEquals(new int[] {0, 0, 5}, enigma.getIndexes());
        enigma.encodeChar('A');
        assertArrayEquals(new int[] {1, 0, 5}, enigma.getIndexes());
        assertFalse(enigma.setIndexes(new int[] {1, 2}));
    }
}
