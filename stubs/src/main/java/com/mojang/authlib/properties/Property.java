// Stand-in for authlib's Property: a named profile value, such as the base64 "textures".
package com.mojang.authlib.properties;

public record Property(String name, String value) {
}
