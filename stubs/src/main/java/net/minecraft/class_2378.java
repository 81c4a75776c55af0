// Stand-in for Minecraft's Registry (class_2378): only a type for registry keys here.
package net.minecraft;

public interface class_2378<T> {
}
