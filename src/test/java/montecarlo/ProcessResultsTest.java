/*
 * Copies prepared per-case summary files into a temporary folder, runs ProcessResults with the
 * matching .pth paths and checks the .plt files it writes, one per plot title. Number parsing for
 * point and comma decimals is tested separately.
 */
package montecarlo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessResultsTest {
	@TempDir
	Path dir;

	/**
	 * Only the summary is copied; the .pth path is passed without any file behind it, and a name
	 * without a summary is simply left absent.
	 */
	String[] copyCases(String... names) throws Exception {
		String[] cases = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			Path summary = Paths.get("stubs/results/" + names[i] + "_summary.txt");
			if (Files.exists(summary)) Files.copy(summary, dir.resolve(summary.getFileName()));
			cases[i] = dir.resolve(names[i] + ".pth").toString();
		}
		return cases;
	}

	String plot(String title) throws Exception {
		return Files.readString(dir.resolve(title + ".plt"));
	}

	@Test
	void writesOnePlotPerDataset() throws Exception {
		ProcessResults.main(copyCases("example_1", "example_2"));
		// Two cases still give six plot files, one per dataset rather than per case.
		assertEquals(6, dir.toFile().list((d, n) -> n.endsWith(".plt")).length);
		// One row per case number, and the block ends with EOD.
		assertTrue(plot("Travel Distances for All Occupants (m)")
				.contains("  1  5.10  40.70  19.30\n  2  4.50  43.25  21.50\nEOD"));
		String profile = plot("Movement Distance by Profile (m)");
		assertTrue(profile.contains("\"Child with bag\"\n  1  19.30  40.70  30.20\n  2  21.50  43.25  32.50\n"), profile);
		// The loop range counts the two cases.
		assertTrue(profile.contains("[i=0:2-1]"), profile);
	}

	@Test
	void missingSummaryStopsSeries() throws Exception {
		ProcessResults.main(copyCases("example_1", "missing", "example_3"));
		assertFalse(plot("Completion Times for All Occupants (s)").contains("  2  "));
		String behavior = plot("Completion Times by Behavior (s)");
		// A blank line right after case 1 shows the series ends at the missing case; example_3
		// after it gets no row.
		assertTrue(behavior.contains("\"Goto Exits\"\n  1  10.50  38.20  27.90\n\n"), behavior);
	}

	@Test
	void parsesPointAndCommaDecimals() {
		assertEquals(1.5, ProcessResults.parseDoubleRobust("1.5"));
		assertEquals(1.5, ProcessResults.parseDoubleRobust("1,5"));
		// With both marks present, the point is taken as a thousands separator and the comma as
		// the decimal mark.
		assertEquals(1234.5, ProcessResults.parseDoubleRobust("1.234,5"));
	}
}
