/*
 * Checks how ModUpdate reads a version from a release file name and how it orders versions.
 */
package norrevo.visualssmp.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 31: the version read from a release file name and the order of versions. */
class UpdateCheckTest {

    @Test
    void parseTakesNumberAndLowerCasedSuffixOfJarsOnly() {
        // The suffix is lower-cased; a file that isn't a .jar gives null.
        assertEquals("1.26.1_fix", ModUpdate.parse("no_more_visuals_1.26.1_FIX.jar"));
        assertEquals("1.25.6", ModUpdate.parse("no_more_visuals_1.25.6.jar"));
        assertNull(ModUpdate.parse("no_more_visuals_1.26.1.zip"));
    }

    @Test
    void compareGoesByNumberPartsWithMissingPartsAsZero() {
        // Parts are compared as numbers, so 10 beats 9; missing parts count as 0.
        assertTrue(ModUpdate.compare("1.10", "1.9") > 0);
        assertTrue(ModUpdate.compare("1.26.1", "1.26") > 0);
        assertEquals(0, ModUpdate.compare("1.26", "1.26.0"));
        // Letters glued to a part and parts with no number count as if they weren't there or were
        // 0.
        assertEquals(0, ModUpdate.compare("1.2rc", "1.2"));
        assertEquals(0, ModUpdate.compare("1.x", "1.0"));
    }

    @Test
    void suffixOnlyDecidesEqualNumbers() {
        // Only when the numbers are equal does the suffix decide, and a beta suffix ties with
        // none.
        assertTrue(ModUpdate.compare("1.2_hotfix", "1.2_fix") > 0);
        assertTrue(ModUpdate.compare("1.2_fix", "1.2") > 0);
        assertEquals(0, ModUpdate.compare("1.2_beta", "1.2"));
        assertTrue(ModUpdate.compare("1.3", "1.2_hotfix") > 0);
    }
}
