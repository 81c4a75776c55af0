// Stand-in for Xaero's Minimap rendered player tracker: hands out its reader.
package xaero.hud.minimap.player.tracker.system;

public interface IRenderedPlayerTracker<P> {
    ITrackedPlayerReader<P> getReader();
}
