// Stand-in for the host simulator's occupant: name, profile, location and the two seeds.
package merlin.data.egress.agents;

import java.util.Random;

import merlin.data.MerlinData.Profile;
import merlin.data.MerlinData.Room;

public class EgressAgent {
	private static final Random SEEDS = new Random();

	public final String name;
	private final Profile profile;
	public long profileSeed;
	private OccLocation location;
	private long orientSeed;

	public EgressAgent(String name, Profile profile, OccLocation location, long profileSeed, long orientSeed) {
		this.name = name;
		this.profile = profile;
		this.location = location;
		this.profileSeed = profileSeed;
		this.orientSeed = orientSeed;
	}

	public void newProfileSeed() {
		profileSeed = SEEDS.nextLong();
	}

	public Profile getProfile() {
		return profile;
	}

	public OccLocation getLocInfo() {
		return location;
	}

	public void setLocation(OccLocation location) {
		this.location = location;
	}

	public long getOrientSeed() {
		return orientSeed;
	}

	public void setOrientSeed(long orientSeed) {
		this.orientSeed = orientSeed;
	}

	public Room getRoom() {
		return location.room;
	}
}
