// Stand-in for Minecraft's MathHelper (class_3532): angle wrapping.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /** Wraps an angle in degrees into [-180, 180). */
    public static double method_15338(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
}
