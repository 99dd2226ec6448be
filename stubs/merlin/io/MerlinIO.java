// Stand-in for the host simulator's project writer; writes the plain text format that MerlinOIS reads.
package merlin.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import merlin.data.MerlinData;
import merlin.data.MerlinData.Group;
import merlin.data.MerlinData.Profile;
import merlin.data.MerlinData.Room;
import merlin.data.egress.agents.EgressAgent;

public class MerlinIO {

	public static void writeModel(String path, MerlinData data) throws IOException {
		Files.writeString(Paths.get(path), toText(data));
	}

	public static String toText(MerlinData data) {
		StringBuilder s = new StringBuilder();
		for (Room r : data.rooms.values()) {
			s.append(String.join(" ", "room", r.name, r.getModel().name, "" + r.xmin, "" + r.ymin, "" + r.xmax, "" + r.ymax)).append('\n');
		}
		for (Profile p : data.profiles.values()) {
			s.append("profile " + p.name + " " + p.diameter + "\n");
		}
		appendAgents(s, data.agents);
		return s.toString();
	}

	private static void appendAgents(StringBuilder s, Group group) {
		for (Object m : group.members) {
			if (m instanceof Group g) {
				appendAgents(s, g);
			} else if (m instanceof EgressAgent a) {
				s.append(String.join(" ", "agent", a.name, group.name, a.getRoom().name, a.getProfile().name,
						"" + a.getLocInfo().x, "" + a.getLocInfo().y, "" + a.profileSeed, "" + a.getOrientSeed())).append('\n');
			}
		}
	}
}
