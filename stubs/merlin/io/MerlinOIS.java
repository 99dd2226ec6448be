// Stand-in for the host simulator's project reader. It reads plain text, one record a line:
//   room <name> <model> <xmin> <ymin> <xmax> <ymax>
//   profile <name> <diameter>
//   agent <name> <group> <room> <profile> <x> <y> <profileSeed> <orientSeed>
// where <group> is "-" for an occupant at the top of the occupants tree.
package merlin.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;

import merlin.data.MerlinData;
import merlin.data.MerlinData.Profile;
import merlin.data.MerlinData.Room;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.agents.OccLocation;
import thunderheadeng.geometry.nmt.Model;

public class MerlinOIS implements AutoCloseable {

	/** The stand-in format has one version, so the reader asks nothing of it. */
	public static class DecisionMaker {
		public BooleanSupplier pre104UseNewDefaults;
	}

	private final BufferedReader in;

	public MerlinOIS(InputStream in, DoubleConsumer progress) {
		this.in = new BufferedReader(new InputStreamReader(in));
	}

	public MerlinData readModel(DecisionMaker decisionMaker) throws IOException {
		MerlinData data = new MerlinData(false);
		Map<String, Model> models = new HashMap<>();
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] f = line.trim().split("\\s+");
			switch (f[0]) {
			case "room":
				data.rooms.put(f[1], new Room(f[1], models.computeIfAbsent(f[2], Model::new),
						Double.parseDouble(f[3]), Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6])));
				break;
			case "profile":
				data.profiles.put(f[1], new Profile(f[1], Double.parseDouble(f[2])));
				break;
			case "agent":
				OccLocation location = new OccLocation(data.rooms.get(f[3]), Double.parseDouble(f[5]), Double.parseDouble(f[6]));
				data.agents.group(f[2]).members.add(new EgressAgent(f[1], data.profiles.get(f[4]), location,
						Long.parseLong(f[7]), Long.parseLong(f[8])));
				break;
			case "":
				break;
			default:
				throw new IOException("Unknown record: " + line);
			}
		}
		return data;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
