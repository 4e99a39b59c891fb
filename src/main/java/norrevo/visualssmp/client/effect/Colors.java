package norrevo.visualssmp.client.effect;

/**
 * Colour helpers shared by the panel, the effects and the sky: "#RRGGBB" text, blends and alpha.
 */
public final class Colors {

    private Colors() {
    }

    /** "#RRGGBB" → 0xRRGGBB; any other text gives the fallback. */
    public static int parse(String text, int fallback) {
        // Anything but exactly '#' plus six characters gives the fallback, so "#FFF" and "FFFFFF"
        // are both rejected.
        if (text == null || text.length() != 7 || text.charAt(0) != '#') {
            return fallback;
        }
        int rgb = 0;
        for (int i = 1; i < 7; i++) {
            int d = Character.digit(text.charAt(i), 16);
            if (d < 0) {
                return fallback;
            }
            // Each hex digit shifts the value four bits left. "#1A2B3C" builds 0x1, 0x1A and so on
            // up to 0x1A2B3C.
            rgb = rgb << 4 | d;
        }
        return rgb;
    }

    /** 0xRRGGBB → "#RRGGBB" in upper case; the alpha byte is dropped. */
    public static String hex(int rgb) {
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /** Blends each RGB channel from a to b; t is kept within 0..1. */
    public static int lerp(int a, int b, float t) {
        float k = Math.max(0f, Math.min(1f, t));
        int out = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int ca = a >> shift & 0xFF;
            int cb = b >> shift & 0xFF;
            // Only the RGB bytes are blended, so the alpha byte of the result is 0. Going from
            // 0x00 to 0xFF at t = 0.5 gives round(127.5) = 128 = 0x80.
            out |= Math.round(ca + (cb - ca) * k) << shift;
        }
        return out;
    }

    /** Alpha 0..1 as the top byte over the RGB. */
    public static int argb(float alpha, int rgb) {
        // Alpha 0.5 gives round(127.5) = 128 as the top byte.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return a << 24 | rgb & 0xFFFFFF;
    }
}
