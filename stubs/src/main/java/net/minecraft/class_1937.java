// Stand-in for Minecraft's World (class_1937): only a type for registry keys here.
package net.minecraft;

public abstract class class_1937 {
}
