/* Stand-in for the device's OpenGL check, for Robolectric runs, which have no EGL: the device
 * answers that it has OpenGL ES 2.0. Nothing is drawn. */
package stubs.device;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
