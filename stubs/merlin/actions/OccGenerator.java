// Stand-in for the host simulator's occupant generator: draws new random spots for occupants in their rooms.
package merlin.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import merlin.data.MerlinData;
import merlin.data.MerlinData.Profile;
import merlin.data.MerlinData.Room;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.agents.OccLocation;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.units.UnitDouble;

public class OccGenerator {
	private final MerlinData project;
	private final Random rand;
	private final double maxDiam;
	private final int maxTries;

	public OccGenerator(MerlinData project, Random rand, Collection<Model> models, double maxDiam,
			UnitDouble timeStep, int maxTries, Object unused1, Object unused2) {
		this.project = project;
		this.rand = rand;
		this.maxDiam = maxDiam;
		this.maxTries = maxTries;
	}

	public static double getMaxDiam(Collection<Profile> profiles) {
		return profiles.stream().mapToDouble(p -> p.diameter).max().orElse(0);
	}

	/**
	 * Gives each agent a new spot in its room, at least maxDiam from every other occupant of that
	 * room, and a new orientation seed; false when an agent finds no spot in maxTries tries.
	 */
	public boolean generate(int count, int unused1, int unused2, Collection<EgressAgent> agents) {
		List<EgressAgent> placed = new ArrayList<>(project.agents.getDeepMembers(EgressAgent.class));
		placed.removeAll(agents);
		for (EgressAgent agent : agents) {
			if (!place(agent, placed)) return false;
			placed.add(agent);
		}
		return true;
	}

	private boolean place(EgressAgent agent, List<EgressAgent> placed) {
		Room room = agent.getRoom();
		double r = maxDiam / 2;
		for (int i = 0; i < maxTries; i++) {
			OccLocation spot = new OccLocation(room,
					room.xmin + r + rand.nextDouble() * (room.xmax - room.xmin - 2 * r),
					room.ymin + r + rand.nextDouble() * (room.ymax - room.ymin - 2 * r));
			boolean free = placed.stream().noneMatch(o -> o.getRoom() == room
					&& Math.hypot(o.getLocInfo().x - spot.x, o.getLocInfo().y - spot.y) < maxDiam);
			if (free) {
				agent.setLocation(spot);
				agent.setOrientSeed(rand.nextLong());
				return true;
			}
		}
		return false;
	}
}
