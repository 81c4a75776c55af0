// Stand-in for Xaero's Minimap tracked player reader: the same members as the World Map's reader, so the launcher prints both alike.
package xaero.hud.minimap.player.tracker.system;

public interface ITrackedPlayerReader<P> extends xaero.map.radar.tracker.system.ITrackedPlayerReader<P> {
}
