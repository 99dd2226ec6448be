package montecarlo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import merlin.actions.OccGenerator;
import merlin.data.MerlinData;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.agents.OccLocation;
import merlin.io.MerlinIO;
import merlin.io.MerlinOIS;

import org.jscience.physics.units.SI;

import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.units.UnitDouble;

public class CreateCases {
	
	public static void main(String[] args) throws Exception {
		
		if (args.length != 2) {
			System.err.println(Arrays.toString(args));
			System.err.println("Parameters missing: <pthfile> <n>");
			return;
		}
		
		// Parameters
		String inPath = args[0];
		// Strips only the last extension, so "a.b.pth" becomes "a.b"; a name with no dot is kept
		// whole and the folders are dropped.
		String filename = new File(inPath).getName().replaceFirst("[.][^.]+$", ""); 
		int nVariants = Integer.parseInt(args[1]);
		
		// Create parent folder; 
		// if the folder already exists, add a number at the end
		String filenameVariants = filename + "_variations";
		File outPath = new File(new File(inPath).getParentFile(), filenameVariants);
		// Never overwrites an earlier run: "x_variations" is tried first, then "x_variations1",
		// "x_variations2" and so on.
		int k = 1;
		while (outPath.exists()) {
			outPath = new File(new File(inPath).getParentFile(), filenameVariants + k);
			k += 1;
		}
		// Also fails if the parent folder is missing, since mkdir creates just one level.
		if (!outPath.mkdir()) {
			System.err.println("Unable to create output folder: " + outPath.getPath());
			return;
		}
		
		// Read original project
		MerlinData projectOrig;
		try (
				MerlinOIS oisProject = new MerlinOIS(new BufferedInputStream(new FileInputStream(inPath)), p -> {});
			) {				
				MerlinOIS.DecisionMaker dmProject = new MerlinOIS.DecisionMaker();
				// Older project files are read with their old defaults so every variant starts
				// from the same settings.
				dmProject.pre104UseNewDefaults = () -> false;
				projectOrig = oisProject.readModel(dmProject);
			}
			
		// Create variations
		Random rand = new Random(0L);
		List<String> outputCases = new ArrayList<>();
		for (int i = 1; i <= nVariants; i++) {
			// Each variant draws from the same Random in turn, so variant i depends on every
			// variant before it.
			MerlinData projectVar = CreateCases.randomize(projectOrig, rand);
			// The output name reuses the input's stem, without its folders.
			File file = new File(outPath, filename + "_" + i + ".pth");
			outputCases.add(file.getName()); 
			MerlinIO.writeModel(file.getPath(), projectVar);
		}
		
		if (findInstallFolder() == null) {
			System.err.println("Unable to find testsim.bat in a parent folder of this program; scripts not written.");
			return;
		}
		
		// Write batch runner file
		CreateCases.writeRunnerScript(outPath + File.separator + "_run.bat", outputCases);
		
		// Write batch results file
		CreateCases.writeResultsScript(outPath + File.separator + "_make_plots.bat", outputCases);
	}
	
	/**
	 * Fills the runner template with the install folder, JRE folder and a space-separated list of
	 * quoted case names.
	 */
	private static void writeRunnerScript(String filename, List<String> fileNames) throws Exception {
		StringBuilder template = new StringBuilder();
		InputStream is = CreateCases.class.getResourceAsStream("runner.bat.template");
		// The stream is null if the template is missing from the classpath, which fails here.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(is)); ) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				template.append(line).append("\n");
			}
		}
		
		String installFolder = findInstallFolder();
		String javaFolder = findJreFolder(installFolder);
		
		// Quoting keeps case names with spaces as single arguments, e.g. "a b_1.pth" "a b_2.pth".
		String cases = fileNames.stream().map(s -> "\"" + s + "\"").collect(Collectors.joining(" "));
		
		String data = template.toString()
			.replace("{INSTALL_FOLDER}", installFolder)
			.replace("{JAVA_FOLDER}", javaFolder)
			.replace("{CASES}", cases);
		
		// Written in the platform default charset.
		Files.write(
				Paths.get(filename), 
				data.getBytes());
		
	}
	
	private static void writeResultsScript(String filename, List<String> fileNames) throws Exception {
		StringBuilder template = new StringBuilder();
		InputStream is = CreateCases.class.getResourceAsStream("results.bat.template");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(is)); ) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				template.append(line).append("\n");
			}
		}
		
		List<String> paths = new ArrayList<>();
		for (String fn : fileNames) {
			// Each case becomes "%ROOT%\name.pth", left for the batch file to expand at run time.
			paths.add(String.format("\"%s\"", "%ROOT%\\"+fn));
		}
		
		String installFolder = findInstallFolder();
		String javaFolder = findJreFolder(installFolder);
		
		String cases = String.join(" ", paths);
		
		String data = template.toString()
				.replace("{INSTALL_FOLDER}", installFolder)
				.replace("{JAVA_FOLDER}", javaFolder)
				.replace("{CASES}", cases);
			
		Files.write(
				Paths.get(filename), 
				data.getBytes());
	}
	
	/**
	 * Prefers a folder named exactly "jre", then any folder whose name starts with "jre", and
	 * otherwise returns the missing "jre" path anyway.
	 */
	private static String findJreFolder(String rootFolder) {
		File root = new File(rootFolder);
		File jre = new File(root, "jre");
		if (jre.exists()) {
			return jre.getPath();
		}
		// listFiles returns null if root is not a readable folder, so this loop would throw.
		for (File f : root.listFiles()) {
			if (f.isDirectory() && f.getName().startsWith("jre")) {
				return f.getPath();
			}
		}
		return jre.getPath();
	}
	
	/**
	 * Walks up from the code location to the first folder holding testsim.bat; returns null if
	 * none is found.
	 */
	private static String findInstallFolder() {
		String installFolder = CreateCases.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		try {
			// The code-source path is URL-encoded, e.g. "%20" for spaces, and must be decoded
			// before use as a file path; a plain "+" in it is kept, not read as a space.
			installFolder = URLDecoder.decode(installFolder.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (installFolder.endsWith(".jar")) {
			installFolder = new File(installFolder).getParent();
		} else { // not packaged as a jar
			// For class folders, appending the class path and taking its parent lands in the
			// package folder.
			installFolder += CreateCases.class.getName().replace('.', '/');
			installFolder = new File(installFolder).getParent();
		}
		File f = new File(installFolder);
		while (f != null) {
			File testsim = new File(f, "testsim.bat");
			if (testsim.exists()) {
				return f.getPath();
			} else {
				f = f.getParentFile();
			}
		}
		return null;
	}
	
	private static MerlinData randomize(MerlinData projectOrig, Random rand) {
		// Create copy of project
		MerlinData projectVar = new MerlinData(false);
		// Works on a copy so the original project stays unchanged across variants.
		projectVar.loadFrom(projectOrig);
		
		// Reset all the profile seeds
		for (EgressAgent ea : projectVar.agents.getDeepMembers(EgressAgent.class)) {
			ea.newProfileSeed();
		}
		
		// Recompute all the agent positions
		Collection<EgressAgent> agentsToMove = new HashSet<>(projectVar.agents.getDeepMembers(EgressAgent.class));
		// But leave the top-level occupants in place
		agentsToMove.removeAll(projectVar.agents.getMembers(EgressAgent.class));
		moveOccupantsAround(projectVar, rand, agentsToMove);
		
		return projectVar;
	}
	
	private static void moveOccupantsAround(MerlinData p, Random rand, Collection<EgressAgent> agentsToMove) {
		// With nothing to move, the generator is not run and no random numbers are used.
		if (agentsToMove.isEmpty()) return;		
		
		// Create a backup of the agent locations and seeds
		Set parents = new LinkedHashSet<>();
		Map<EgressAgent, OccLocation> agentLocations = new LinkedHashMap<>();
		Map<EgressAgent, Long> agentSeeds = new LinkedHashMap<>();
		for (EgressAgent agent : agentsToMove) {
			// The profile parents set the largest agent diameter used for spacing.
			parents.add(agent.getProfile().getProfParent());
			agentLocations.put(agent, agent.getLocInfo());
			agentSeeds.put(agent, agent.getOrientSeed());
		}
		
		// Get the List of models from the agents
		Collection<Model> models = new HashSet<>();
		for (EgressAgent agt : agentsToMove) {
			Model model = agt.getRoom().getModel();
			if (!models.contains(model)) {
				models.add(model);
			}
		}
		
		// Generate new positions for the agents in the given models
		OccGenerator og = new OccGenerator(p, rand, models, OccGenerator.getMaxDiam(parents), new UnitDouble(0.125, SI.SECOND), 400, null, null);
		boolean result = og.generate(agentsToMove.size(), 1, 2, agentsToMove);
		
		// If there was a problem
		if (!result) {
			System.out.println("Pathfinder was unable to randomize occupants' positions without overlap.");
			System.out.println("Occupant positions reverted.");
			// People who had been assigned locations have now been given new locations, despite the location generation failure
			// We need to send them back to their old locations
			for (EgressAgent agent : agentsToMove) {
				agent.setLocation(agentLocations.get(agent));
				agent.setOrientSeed(agentSeeds.get(agent));
			}
		}
	}
}
