package cslibgdxutils;

import com.badlogic.gdx.graphics.Color;

public class CSUtils {

    /**
     * "#rrggbbaa" (or "rrggbb", opaque) to a colour.
     */
    public static Color hexToColor(String hex) {
        // Example: "#ff000080" is red at alpha 128/255, about 0.5.
        return Color.valueOf(hex);
    }
}
