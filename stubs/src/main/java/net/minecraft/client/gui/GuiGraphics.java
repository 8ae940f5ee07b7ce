// Stand-in for Minecraft's GuiGraphics: instead of drawing, it records every string, fill, scissor, blur and
// tooltip of one GUI frame in order, so a console can print what the screen shows.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<Op> ops = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private Object owner;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public enum Kind { TEXT, FILL, SCISSOR, BLUR, TOOLTIP }

    /**
     * One recorded call. For TEXT, {@code clipped} says the text lies outside the active scissor area; owner is the
     * widget that drew it (null for the screen itself).
     */
    public record Op(Kind kind, String text, int x, int y, int x2, int y2, int color, boolean clipped, Object owner) {
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Marks the widget whose render is running (the console groups a widget's text under it). */
    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Op(Kind.FILL, null, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, false, owner));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        ops.add(new Op(Kind.TEXT, text, x, y, x + font.width(text), y + font.lineHeight, color, outsideScissor(x, y, font.width(text), font.lineHeight), owner));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(new int[] {x1, y1, x2, y2});
        ops.add(new Op(Kind.SCISSOR, "on", x1, y1, x2, y2, 0, false, owner));
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
        ops.add(new Op(Kind.SCISSOR, "off", 0, 0, 0, 0, 0, false, owner));
    }

    private boolean outsideScissor(int x, int y, int w, int h) {
        int[] s = scissors.peek();
        return s != null && (x + w <= s[0] || x >= s[2] || y + h <= s[1] || y >= s[3]);
    }

    /** The whole-screen blur (GameRenderer.processBlurEffect draws it into the frame being rendered). */
    public void blur() {
        ops.add(new Op(Kind.BLUR, null, 0, 0, width, height, 0, false, owner));
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderComponentTooltip(font, List.of(text), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        int line = 0;
        for (Component c : lines) {
            ops.add(new Op(Kind.TOOLTIP, c.getString(), x + 12, y - 12 + line * 10, x + 12 + font.width(c), y - 2 + line * 10, 0xFFFFFF, false, owner));
            line++;
        }
    }

    public List<Op> ops() {
        return List.copyOf(ops);
    }

    /** Whether a later op in this frame hides the op at {@code index}: a blur, or an opaque-enough fill over it. */
    public String coveredBy(int index) {
        Op op = ops.get(index);
        for (int i = index + 1; i < ops.size(); i++) {
            Op later = ops.get(i);
            if (later.kind == Kind.BLUR) {
                return "a later background blur";
            }
            if (later.kind == Kind.FILL && (later.color >>> 24) >= 0x80
                    && later.x <= op.x && later.y <= op.y && later.x2 >= op.x2 && later.y2 >= op.y2) {
                return "a later fill " + String.format("#%08X", later.color);
            }
        }
        return null;
    }
}
