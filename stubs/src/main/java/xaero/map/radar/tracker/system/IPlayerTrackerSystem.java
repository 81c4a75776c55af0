// Stand-in for Xaero's World Map player tracker system: hands out its reader.
package xaero.map.radar.tracker.system;

public interface IPlayerTrackerSystem<P> {
    ITrackedPlayerReader<P> getReader();
}
