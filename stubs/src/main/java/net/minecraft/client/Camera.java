// Stand-in for Minecraft's Camera: where the view is and which way it faces (first person at the eyes, third
// person four blocks behind).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, -1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(-1, 0, 0);

    /**
     * Unlike Minecraft's setup, this takes no level or partial tick and uses the current eye
     * position without interpolation; detached, it always backs off four blocks, never shortened
     * by blocks in the way.
     */
    public void setup(Entity entity, boolean detached, boolean mirrored) {
        this.entity = entity;
        this.detached = detached;
        float yaw = entity.getYRot() + (mirrored ? 180.0F : 0.0F);
        float pitch = mirrored ? -entity.getXRot() : entity.getXRot();
        setRotation(yaw, pitch);
        position = entity.getEyePosition();
        if (detached) {
            position = position.add(-forwards.x() * 4.0, -forwards.y() * 4.0, -forwards.z() * 4.0);
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
        forwards.set(0, 0, -1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(-1, 0, 0).rotate(rotation);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }
}
