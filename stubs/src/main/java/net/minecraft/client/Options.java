// Stand-in for Minecraft's Options: the settings the mod reads, and the key mappings (vanilla's and those mods
// register).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F5, "key.categories.misc");
    public final KeyMapping keyHideGui = new KeyMapping("key.hideGui", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F1, "key.categories.misc");
    /** Every key mapping: vanilla's first, then those registered through RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyTogglePerspective, keyHideGui));

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** The name-tag backing opacity; with the default "background for chat only" it is the caller's value. */
    public float getBackgroundOpacity(float opacity) {
        return opacity;
    }
}
