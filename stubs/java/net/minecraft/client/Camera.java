/* Stand-in for Minecraft's Camera: position and rotation in degrees. */
package net.minecraft.client;

public class Camera {
    public double x;
    public double y;
    public double z;
    public float xRot;
    public float yRot;

    /** getXRot */
    public float m_90589_() {
        return xRot;
    }

    /** getYRot */
    public float m_90590_() {
        return yRot;
    }
}
