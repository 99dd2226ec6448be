// Stand-in for the host simulator's project: rooms, occupant profiles and the occupants tree.
package merlin.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import merlin.io.MerlinIO;
import merlin.io.MerlinOIS;
import thunderheadeng.geometry.nmt.Model;

public class MerlinData {

	public static class Room {
		public final String name;
		private final Model model;
		public final double xmin, ymin, xmax, ymax;

		public Room(String name, Model model, double xmin, double ymin, double xmax, double ymax) {
			this.name = name;
			this.model = model;
			this.xmin = xmin;
			this.ymin = ymin;
			this.xmax = xmax;
			this.ymax = ymax;
		}

		public Model getModel() {
			return model;
		}
	}

	public static class Profile {
		public final String name;
		public final double diameter;

		public Profile(String name, double diameter) {
			this.name = name;
			this.diameter = diameter;
		}

		/** The stand-in keeps no per-occupant copies of a profile, so a profile is its own parent. */
		public Profile getProfParent() {
			return this;
		}
	}

	/** A group of occupants; its members are occupants and groups. */
	public static class Group {
		public final String name;
		public final List<Object> members = new ArrayList<>();

		public Group(String name) {
			this.name = name;
		}

		public <T> List<T> getMembers(Class<T> type) {
			List<T> found = new ArrayList<>();
			for (Object m : members) {
				if (type.isInstance(m)) found.add(type.cast(m));
			}
			return found;
		}

		public <T> List<T> getDeepMembers(Class<T> type) {
			List<T> found = getMembers(type);
			for (Group g : getMembers(Group.class)) {
				found.addAll(g.getDeepMembers(type));
			}
			return found;
		}

		/** The member group of that name, made if missing; "-" is this group. */
		public Group group(String name) {
			if (name.equals("-")) return this;
			for (Group g : getMembers(Group.class)) {
				if (g.name.equals(name)) return g;
			}
			Group g = new Group(name);
			members.add(g);
			return g;
		}
	}

	public Map<String, Room> rooms = new LinkedHashMap<>();
	public Map<String, Profile> profiles = new LinkedHashMap<>();
	public Group agents = new Group("-");

	/** The flag is not used by the stand-in. */
	public MerlinData(boolean flag) {
	}

	/** Deep copy, made by writing the other project out and reading it back. */
	public void loadFrom(MerlinData other) {
		byte[] text = MerlinIO.toText(other).getBytes();
		try (MerlinOIS in = new MerlinOIS(new ByteArrayInputStream(text), p -> {})) {
			MerlinData copy = in.readModel(new MerlinOIS.DecisionMaker());
			rooms = copy.rooms;
			profiles = copy.profiles;
			agents = copy.agents;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
