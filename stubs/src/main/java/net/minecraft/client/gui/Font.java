// Stand-in for Minecraft's Font: text widths in GUI pixels (the default font's advances) and text drawn in the
// world, which the recording buffers keep.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * Widths come from a fixed per-character table, not loaded glyphs, so width("Hi!") is 6 + 2 + 2 =
 * 10.
 */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i));
        }
        return width;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    private static int advance(char c) {
        return switch (c) {
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case 'I', 't', '[', ']', ' ' -> 4;
            case 'f', 'k', '<', '>', '(', ')', '{', '}', '"', '*' -> 5;
            default -> 6;
        };
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return drawInBatch(text.getString(), x, y, color, dropShadow, matrix, buffer, mode, backgroundColor, packedLight);
    }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        // Unlike Minecraft's Font, nothing is drawn; text is only recorded into a recording
        // buffer, unwrapping an outline buffer first.
        MultiBufferSource target = buffer instanceof OutlineBufferSource outline ? outline.bufferSource() : buffer;
        if (target instanceof RecordingBufferSource recording) {
            recording.text(text, x, y, color, backgroundColor, mode.name().toLowerCase(java.util.Locale.ROOT));
        }
        return (int) x + width(text);
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
