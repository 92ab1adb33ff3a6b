package com.fenranor.harmoniumlite.components;

import com.artemis.Component;

/**
 * The world-space rectangle a sprite covers, kept in step with its transform.
 */
public class Bounds extends Component {
    /**
     * Lowest corner and size in world units, from the transform's position and the sprite's scaled
     * size.
     */
    private float x, y, width, height;

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(float pointX, float pointY) {
        // Edges are inclusive, so a point on the border counts as inside.
        return pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height;
    }

    /**
     * Only the lower half counts, which a white key leaves free of black keys.
     */
    public boolean containsInHalfHeight(float pointX, float pointY) {
        // Same inclusive edges, but the top stops at half the height.
        return pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height / 2f;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
