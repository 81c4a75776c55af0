// Stand-in for authlib's PropertyMap: a profile's properties by name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PropertyMap {
    private final List<Property> all = new ArrayList<>();

    public void put(Property p) { all.add(p); }

    public Collection<Property> get(String name) {
        List<Property> out = new ArrayList<>();
        for (Property p : all) if (p.name().equals(name)) out.add(p);
        return out;
    }
}
