// Stand-in for the host simulator's occupant location: a room and a point in it.
package merlin.data.egress.agents;

import merlin.data.MerlinData.Room;

public class OccLocation {
	public final Room room;
	public final double x, y;

	public OccLocation(Room room, double x, double y) {
		this.room = room;
		this.x = x;
		this.y = y;
	}
}
