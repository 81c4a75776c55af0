// Stand-in for authlib's TextureUrlChecker: allows http(s) texture URLs whose host the system property authlib.textureHosts lists.
package com.mojang.authlib.yggdrasil;

import java.net.URI;
import java.util.Arrays;

public final class TextureUrlChecker {
    private TextureUrlChecker() {}

    public static boolean isAllowedTextureDomain(String url) {
        try {
            URI uri = URI.create(url);
            String hosts = System.getProperty("authlib.textureHosts", "");
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                    && Arrays.asList(hosts.split(",")).contains(uri.getHost());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
