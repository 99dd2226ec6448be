/*
 * Collects results from the "_summary.txt" files that sit beside each given .pth case and writes
 * one .plt file per dataset title, filled in from a bundled template. main passes every argument
 * as a case path to two passes. The non-itemized pass turns each case into one row of min, max and
 * average. The itemized pass groups the rows by item name instead. Both passes write into the
 * parent folder of the first path, and both rely on loadTemplate and parseDoubleRobust.
 */
package montecarlo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProcessResults {
	
	/**
	 * Holds the minimum, maximum and average read from one summary section, plus the case file
	 * name. The itemized pass reuses it for each item row.
	 */
	public static class NonItemizedResult {
		public final double min, max, avg;
		public final String fn;
		public NonItemizedResult(String fn, double min, double max, double avg) {
			this.fn = fn;
			this.min = min;
			this.max = max;
			this.avg = avg;
		}
	}
	
	public static void main(String[] args) throws Exception {
		
		// Process non-itemized data
		List<Path> paths = new ArrayList<>();
		for (String fn : args) {
			paths.add(Paths.get(fn));
		}
		
		ProcessResults.processNonItemizedData(
				paths,
				Arrays.asList(
						"Completion Times for All Occupants (s)",
						"Travel Distances for All Occupants (m)"));
		
		// Combine itemized data
		ProcessResults.processItemizedData(
				paths,
				Arrays.asList(
						"Completion Times by Behavior (s)",
						"Completion Times by Profile (s)",
						"Movement Distance by Behavior (m)",
						"Movement Distance by Profile (m)"));
		
	}

	/**
	 * Row indexes count the cases parsed so far, starting at 1. If a case fails to parse, the
	 * remaining cases are skipped for that title, but the .plt is still written with the rows
	 * gathered up to that point.
	 */
	public static void processNonItemizedData(List<Path> paths, List<String> datasetTitles) throws Exception {
		File dir = null;
		for (String title : datasetTitles) {
			StringBuilder dataRows = new StringBuilder();
			int index = 1;
			outer : for (Path fn : paths) {
				if (dir == null) {
					dir = fn.getParent().toFile();	
				}
				try {
					NonItemizedResult res = parseNonItemizedData(fn, title);
					// %3s right-aligns the index in three columns and %.2f rounds, so index 3 with
					// min 12.345 starts "  3  12.35" (half-even rounding can give 12.34).
					dataRows.append(String.format("%3s  %.2f  %.2f  %.2f%n", index, res.min, res.max, res.avg));
					index += 1;
				} catch (Exception e) {
					e.printStackTrace();
					break outer;
				}
			}
			String fileData = loadTemplate("non-itemized-result.plt.template");
			fileData = fileData.replace("{DATA}", dataRows.toString()).replace("{TITLE}", title);
			Files.write(Paths.get(new File(dir, title + ".plt").getPath()), fileData.getBytes());
		}
	}
	private static String loadTemplate(String fn) throws Exception {
		StringBuilder template = new StringBuilder();
		InputStream is = ProcessResults.class.getResourceAsStream(fn);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(is)); ) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				template.append(line).append("\n");
			}
		}
		return template.toString();
	}


	private static NonItemizedResult parseNonItemizedData(Path fn, String datasetTitle) throws Exception {
		// Replaces every ".pth" in the whole path string, so "run/case_1.pth" becomes
		// "run/case_1_summary.txt".
		String fnSummary = fn.toString().replace(".pth", "_summary.txt");
		try (BufferedReader r = new BufferedReader(new FileReader(fnSummary))) {
			// Skips lines until one starts with the title. The next three lines are taken as min,
			// max and mean, and the second whitespace-separated field of each is read.
			for (String line = r.readLine(); line.startsWith(datasetTitle) == false; line = r.readLine());
			String allMin = r.readLine().trim().split("[ \t]+")[1];
			String allMax = r.readLine().trim().split("[ \t]+")[1];
			String allMean = r.readLine().trim().split("[ \t]+")[1];
			return new NonItemizedResult(
					fn.getFileName().toString(),
					parseDoubleRobust(allMin),
					parseDoubleRobust(allMax),
					parseDoubleRobust(allMean));
		}
	}
	
	/**
	 * Tries plain Java parsing first. On failure, a comma selects German grouping, where "12,5"
	 * gives 12.5. A dot selects English, and anything else uses the default locale. A parse
	 * failure is rethrown unchecked.
	 */
	public static double parseDoubleRobust(String s) {
	    try {
	        return Double.parseDouble(s);
	    } catch (NumberFormatException ex) {
	        NumberFormat format;
	        if (s.contains(",")) {
	            format = NumberFormat.getInstance(Locale.GERMANY);
	        } else if (s.contains(".")) {
	            format = NumberFormat.getInstance(Locale.ENGLISH);
	        } else {
	            format = NumberFormat.getInstance();
	        }

	        try {
	            // NumberFormat.parse reads only the longest valid prefix, so trailing text such as
	            // a unit is ignored.
	            return format.parse(s).doubleValue();
	        } catch (ParseException pe) {
	            throw new RuntimeException(pe);
	        }
	    }
	}
	
	/**
	 * For each title, item rows are kept in the order each name is first seen. {ITEMS} receives
	 * the number of distinct names across all parsed cases.
	 */
	public static void processItemizedData(List<Path> paths, List<String> datasetTitles) throws Exception {
		File dir = null;
		for (String title : datasetTitles) {
			Map<String, StringBuilder> itemRows = new LinkedHashMap<>();
			int index = 1;
			// As for non-itemized data, the first file that fails to parse stops every series.
			outer : for (Path fn : paths) {
				if (dir == null) {
					dir = fn.getParent().toFile();
				}
				try {
					for (Map.Entry<String, NonItemizedResult> item : parseItemizedData(fn, title).entrySet()) {
						NonItemizedResult res = item.getValue();
						itemRows.computeIfAbsent(item.getKey(), k -> new StringBuilder())
							.append(String.format("%3s  %.2f  %.2f  %.2f%n", index, res.min, res.max, res.avg));
					}
					// The index advances once per case, not per item, so every item's row from the
					// same case shares one index.
					index += 1;
				} catch (Exception e) {
					e.printStackTrace();
					break outer;
				}
			}
			// One block per item, headed by its quoted name and ended by two blank lines.
			StringBuilder dataBlocks = new StringBuilder();
			for (Map.Entry<String, StringBuilder> item : itemRows.entrySet()) {
				dataBlocks.append("\"").append(item.getKey()).append("\"\n").append(item.getValue()).append("\n\n");
			}
			String fileData = loadTemplate("itemized-result.plt.template");
			fileData = fileData.replace("{DATA}", dataBlocks.toString()).replace("{TITLE}", title)
					.replace("{ITEMS}", String.valueOf(itemRows.size()));
			Files.write(Paths.get(new File(dir, title + ".plt").getPath()), fileData.getBytes());
		}
	}

	/**
	 * Reads one "<item name> <min> <max> <average>" line per item after the title line, up to the
	 * first blank line or the end of the file; the name may hold spaces.
	 */
	private static Map<String, NonItemizedResult> parseItemizedData(Path fn, String datasetTitle) throws Exception {
		String fnSummary = fn.toString().replace(".pth", "_summary.txt");
		Map<String, NonItemizedResult> items = new LinkedHashMap<>();
		try (BufferedReader r = new BufferedReader(new FileReader(fnSummary))) {
			for (String line = r.readLine(); line.startsWith(datasetTitle) == false; line = r.readLine());
			for (String line = r.readLine(); line != null && !line.isBlank(); line = r.readLine()) {
				String[] f = line.trim().split("[ \t]+");
				int n = f.length;
				// The last three fields are the numbers and the rest form the name, so "Walk slow
				// 10 20 15" keys "Walk slow". A repeated name in one file replaces the earlier
				// row.
				items.put(
						String.join(" ", Arrays.copyOf(f, n - 3)),
						new NonItemizedResult(
								fn.getFileName().toString(),
								parseDoubleRobust(f[n - 3]),
								parseDoubleRobust(f[n - 2]),
								parseDoubleRobust(f[n - 1])));
			}
		}
		return items;
	}
}
