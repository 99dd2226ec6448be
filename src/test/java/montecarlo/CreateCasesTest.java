/*
 * Runs CreateCases on a small project in a JUnit temporary folder, passing the project path and a
 * variant count, then reads each written variant back and compares occupant locations with the
 * input. Occupants at the top of the occupants tree must keep their point, grouped ones must get a
 * new point strictly inside the same room. The tests also check the generated batch scripts, that
 * a second run uses a numbered output folder, and that occupants who cannot all be placed are
 * given back their original spots.
 */
package montecarlo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import merlin.data.MerlinData;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.agents.OccLocation;
import merlin.io.MerlinOIS;

class CreateCasesTest {
	@TempDir
	Path dir;

	/**
	 * The progress callback ignores its values, and try-with-resources closes the file even when
	 * parsing throws.
	 */
	static MerlinData read(Path p) throws Exception {
		try (MerlinOIS in = new MerlinOIS(new FileInputStream(p.toFile()), x -> {})) {
			return in.readModel(new MerlinOIS.DecisionMaker());
		}
	}

	/**
	 * Keys are names across all nested groups, so a repeated name keeps only the last occupant
	 * found; these tests rely on unique names.
	 */
	static Map<String, OccLocation> locations(MerlinData d) {
		Map<String, OccLocation> m = new HashMap<>();
		for (EgressAgent a : d.agents.getDeepMembers(EgressAgent.class)) m.put(a.name, a.getLocInfo());
		return m;
	}

	@Test
	void writesVariantsAndScripts() throws Exception {
		Path project = dir.resolve("example.pth");
		Files.copy(Paths.get("stubs/example.pth"), project);
		CreateCases.main(new String[] {project.toString(), "3"});
		Path out = dir.resolve("example_variations");
		MerlinData orig = read(project);
		Map<String, OccLocation> before = locations(orig);
		for (int i = 1; i <= 3; i++) {
			MerlinData var = read(out.resolve("example_" + i + ".pth"));
			Map<String, OccLocation> after = locations(var);
			for (EgressAgent a : var.agents.getDeepMembers(EgressAgent.class)) {
				OccLocation was = before.get(a.name), now = after.get(a.name);
				boolean top = orig.agents.getMembers(EgressAgent.class).stream().anyMatch(o -> o.name.equals(a.name));
				// Holds only if a root-level occupant keeps both coordinates and every grouped one
				// moves on at least one axis.
				assertEquals(top, was.x == now.x && was.y == now.y, a.name);
				assertEquals(was.room.name, now.room.name);
				// Strict bounds: a point on a room wall fails.
				assertTrue(now.x > now.room.xmin && now.x < now.room.xmax && now.y > now.room.ymin && now.y < now.room.ymax);
			}
		}
		// Scripts must embed the absolute path of "target" as resolved from the test's working
		// directory.
		String install = Paths.get("target").toAbsolutePath().toString();
		for (String bat : new String[] {"_run.bat", "_make_plots.bat"}) {
			String text = Files.readString(out.resolve(bat));
			assertTrue(text.contains(install), text);
			// The trailing quote checks that each variant file name appears quoted.
			for (int i = 1; i <= 3; i++) assertTrue(text.contains("example_" + i + ".pth\""), text);
		}
	}

	@Test
	void secondRunGoesToNumberedFolder() throws Exception {
		Path project = dir.resolve("example.pth");
		Files.copy(Paths.get("stubs/example.pth"), project);
		CreateCases.main(new String[] {project.toString(), "1"});
		// The first run has already made example_variations, so this run's output is expected in
		// example_variations1.
		CreateCases.main(new String[] {project.toString(), "1"});
		assertTrue(Files.exists(dir.resolve("example_variations1/example_1.pth")));
	}

	@Test
	void occupantsThatDoNotFitAreReverted() throws Exception {
		Path project = dir.resolve("tight.pth");
		// With a 1 by 1 room and 0.6 diameter, a 0.3 margin from each wall leaves centres in a 0.4
		// by 0.4 square whose diagonal, about 0.57, is under 0.6, so both grouped occupants can't
		// be placed apart.
		Files.writeString(project, "room r m 0 0 1 1\nprofile p 0.6\n"
				+ "agent a g r p 0.2 0.2 1 2\nagent b g r p 0.8 0.8 3 4\n");
		CreateCases.main(new String[] {project.toString(), "1"});
		MerlinData var = read(dir.resolve("tight_variations/tight_1.pth"));
		Map<String, OccLocation> before = locations(read(project)), after = locations(var);
		for (EgressAgent a : var.agents.getDeepMembers(EgressAgent.class)) {
			assertEquals(before.get(a.name).x, after.get(a.name).x);
			assertEquals(before.get(a.name).y, after.get(a.name).y);
			// The last agent field is the orientation seed (2 for a, 4 for b), so reverting must
			// restore seeds as well as coordinates.
			assertEquals(a.name.equals("a") ? 2 : 4, a.getOrientSeed());
		}
	}
}
