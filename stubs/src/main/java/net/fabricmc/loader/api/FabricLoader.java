// Stand-in for Fabric Loader's FabricLoader: the game folder's config dir, the loaded mods, and entrypoints from fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Set<String> mods;

    /** The loader of one game: its folder and the ids of the mods loaded with it. */
    public FabricLoader(Path gameDir, Set<String> mods) {
        this.gameDir = gameDir;
        this.mods = mods;
        instance = this;
    }

    public static FabricLoader getInstance() { return instance; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public boolean isModLoaded(String id) { return mods.contains(id); }

    /** Instances of the classes that fabric.mod.json names under the entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        ClassLoader loader = FabricLoader.class.getClassLoader();
        try (Reader r = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) return out;
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                out.add(type.cast(Class.forName(e.getAsString(), true, loader).getConstructor().newInstance()));
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not create entrypoint " + key, e);
        }
        return out;
    }
}
