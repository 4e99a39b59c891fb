package norrevo.visualssmp.client.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Issue 4: the panel's hex boxes read "#RRGGBB" with Colors.parse and show colours with Colors.hex. */
class ColorsTest {
    @Test
    void parseTakesOnlyHashAndSixHexDigitsAndHexIsUpperCase() {
        assertEquals(0x12AB34, Colors.parse("#12ab34", -1));
        // Every malformed input, null included, returns the fallback unchanged.
        for (String bad : new String[] {"#12zz34", "12ab34", "#12ab3", "#12ab345", "", null}) {
            assertEquals(-1, Colors.parse(bad, -1), bad);
        }
        assertEquals("#12AB34", Colors.hex(0x12AB34));
        // The alpha byte is dropped; only the low 24 bits are printed, padded to six digits.
        assertEquals("#000ABC", Colors.hex(0xFF000ABC));
    }
}
