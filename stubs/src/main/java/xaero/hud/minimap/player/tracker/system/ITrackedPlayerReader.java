// Stand-in for Xaero's Minimap tracked player reader: the tracked players and each one's id, position and dimension.
package xaero.hud.minimap.player.tracker.system;

import java.util.Iterator;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

public interface ITrackedPlayerReader<P> {
    Iterator<P> getTrackedPlayerIterator();
    UUID getId(P player);
    double getX(P player);
    double getY(P player);
    double getZ(P player);
    class_5321<class_1937> getDimension(P player);
}
