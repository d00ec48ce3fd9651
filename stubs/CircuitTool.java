// Stand-in for the two outside tools that the editor runs on a netlist (.anlz):
// the simulator (sim.sh) and the fault tolerance analyser (runtest.sh).
// Run with the JDK's source launcher by the two scripts beside it:
//   java CircuitTool.java sim <netlist> <output file> <progress file>
//   java CircuitTool.java runtest <netlist> <trials> <fault probability> <seed> <output file> <progress file>
// Each writes its output file whole, then creates the progress file.

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

public class CircuitTool {
	// wire tile 3 + k connects the sides of MASKS[k]: 8 up, 4 right, 2 down, 1 left
	static final int[] MASKS = { 5, 10, 3, 9, 12, 6, 13, 7, 11, 14, 15 };
	static final int CROSSING = 14;
	static final int FIRST_ELEMENT = 15;
	static final int UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3;
	// a transistor's state: as its gate says, or faulty
	static final int WORKING = 0, STUCK_OPEN = 1, STUCK_CLOSED = 2;
	// the values driven onto a net, as bits
	static final int ZERO = 1, ONE = 2;

	int nrTerminals;
	int[] staticParent;
	// the terminal of each side of each output, input, Vdd, Vcc and transistor tile
	List<Integer> outputTerminals = new ArrayList<>(), vddTerminals = new ArrayList<>(), vccTerminals = new ArrayList<>();
	List<List<Integer>> inputGroupTerminals = new ArrayList<>();
	List<int[]> pTransistors = new ArrayList<>(), nTransistors = new ArrayList<>(); // gate, up, down

	CircuitTool(Scanner in) {
		int height = in.nextInt(), width = in.nextInt();
		int nOut = in.nextInt(), nIn = in.nextInt(), nVdd = in.nextInt(), nVcc = in.nextInt(), nP = in.nextInt(), nN = in.nextInt();
		int firstIn = FIRST_ELEMENT + nOut, firstVdd = firstIn + nIn, firstVcc = firstVdd + nVdd;
		int firstP = firstVcc + nVcc, firstN = firstP + nP;

		int[][][] sides = new int[height][width][4];
		int[] elementTerminal = new int[firstN + nN];
		for (int i = 0; i < height; i++)
			for (int j = 0; j < width; j++) {
				int c = in.nextInt();
				int[] side = sides[i][j];
				Arrays.fill(side, -1);
				if (c >= 3 && c < CROSSING) {
					int t = nrTerminals++;
					for (int s = 0; s < 4; s++)
						if ((MASKS[c - 3] >> (3 - s) & 1) == 1)
							side[s] = t;
				} else if (c == CROSSING) {
					side[LEFT] = side[RIGHT] = nrTerminals++;
					side[UP] = side[DOWN] = nrTerminals++;
				} else if (c >= firstP) {
					int[] transistor = { nrTerminals++, nrTerminals++, nrTerminals++ };
					side[LEFT] = transistor[0];
					side[UP] = transistor[1];
					side[DOWN] = transistor[2];
					(c >= firstN ? nTransistors : pTransistors).add(transistor);
				} else if (c >= FIRST_ELEMENT) {
					int t = nrTerminals++;
					Arrays.fill(side, t);
					if (c >= firstVcc)
						vccTerminals.add(t);
					else if (c >= firstVdd)
						vddTerminals.add(t);
					elementTerminal[c] = t;
				}
			}

		staticParent = new int[nrTerminals];
		for (int t = 0; t < nrTerminals; t++)
			staticParent[t] = t;
		// two neighbouring tiles connect when both connect on their shared side
		for (int i = 0; i < height; i++)
			for (int j = 0; j < width; j++) {
				if (j + 1 < width && sides[i][j][RIGHT] >= 0 && sides[i][j + 1][LEFT] >= 0)
					union(staticParent, sides[i][j][RIGHT], sides[i][j + 1][LEFT]);
				if (i + 1 < height && sides[i][j][DOWN] >= 0 && sides[i + 1][j][UP] >= 0)
					union(staticParent, sides[i][j][DOWN], sides[i + 1][j][UP]);
			}

		for (List<Integer> group : readGroups(in))
			for (int element : group)
				outputTerminals.add(elementTerminal[element]);
		for (List<Integer> group : readGroups(in)) {
			List<Integer> terminals = new ArrayList<>();
			for (int element : group)
				terminals.add(elementTerminal[element]);
			inputGroupTerminals.add(terminals);
		}
	}

	static List<List<Integer>> readGroups(Scanner in) {
		List<List<Integer>> groups = new ArrayList<>();
		int nrGroups = in.nextInt();
		for (int g = 0; g < nrGroups; g++) {
			List<Integer> group = new ArrayList<>();
			int size = in.nextInt();
			for (int k = 0; k < size; k++)
				group.add(in.nextInt());
			groups.add(group);
		}
		return groups;
	}

	static int find(int[] parent, int t) {
		while (parent[t] != t)
			t = parent[t] = parent[parent[t]];
		return t;
	}

	static void union(int[] parent, int a, int b) {
		parent[find(parent, a)] = find(parent, b);
	}

	int nrTransistors() {
		return pTransistors.size() + nTransistors.size();
	}

	// the value of each output tile (1, 0, or -1 when its wire reaches none or both) for one combination
	int[] evaluate(int combination, int[] faults) {
		int nrGroups = inputGroupTerminals.size();
		boolean[] conducting = new boolean[nrTransistors()];
		int[] parent = staticParent;
		int[] drive = new int[nrTerminals];

		for (int round = 0; round <= 2 * conducting.length + 1; round++) {
			parent = staticParent.clone();
			for (int k = 0; k < conducting.length; k++)
				if (conducting[k]) {
					int[] transistor = transistor(k);
					union(parent, transistor[1], transistor[2]);
				}

			drive = new int[nrTerminals];
			for (int t : vddTerminals)
				drive[find(parent, t)] |= ONE;
			for (int t : vccTerminals)
				drive[find(parent, t)] |= ZERO;
			for (int g = 0; g < nrGroups; g++) {
				int bit = (combination >> (nrGroups - 1 - g) & 1) == 1 ? ONE : ZERO;
				for (int t : inputGroupTerminals.get(g))
					drive[find(parent, t)] |= bit;
			}

			boolean changed = false;
			for (int k = 0; k < conducting.length; k++) {
				int gate = drive[find(parent, transistor(k)[0])];
				boolean on = k < pTransistors.size() ? gate == ZERO : gate == ONE;
				if (faults[k] != WORKING)
					on = faults[k] == STUCK_CLOSED;
				changed |= on != conducting[k];
				conducting[k] = on;
			}
			if (!changed)
				break;
		}

		int[] values = new int[outputTerminals.size()];
		for (int o = 0; o < values.length; o++) {
			int d = drive[find(parent, outputTerminals.get(o))];
			values[o] = d == ONE ? 1 : d == ZERO ? 0 : -1;
		}
		return values;
	}

	int[] transistor(int k) {
		return k < pTransistors.size() ? pTransistors.get(k) : nTransistors.get(k - pTransistors.size());
	}

	int[][] truthTable(int[] faults) {
		int[][] table = new int[1 << inputGroupTerminals.size()][];
		for (int c = 0; c < table.length; c++)
			table[c] = evaluate(c, faults);
		return table;
	}

	void simulate(int firstOutput, PrintWriter out) {
		int nrGroups = inputGroupTerminals.size();
		int[][] table = truthTable(new int[nrTransistors()]);
		for (int c = 0; c < table.length; c++) {
			StringBuilder bits = new StringBuilder();
			for (int g = 0; g < nrGroups; g++)
				bits.append(c >> (nrGroups - 1 - g) & 1);
			out.print("inputs " + bits);
			for (int o = 0; o < table[c].length; o++)
				out.print(" " + (firstOutput + o) + " " + table[c][o]);
			out.println(" ;");
		}
	}

	void faultTolerance(String netlist, int trials, double probability, long seed, PrintWriter out) {
		int[][] faultFree = truthTable(new int[nrTransistors()]);
		Random random = new Random(seed);
		int tolerated = 0;
		for (int trial = 0; trial < trials; trial++) {
			int[] faults = new int[nrTransistors()];
			for (int k = 0; k < faults.length; k++)
				if (random.nextDouble() < probability)
					faults[k] = random.nextBoolean() ? STUCK_OPEN : STUCK_CLOSED;
			if (Arrays.deepEquals(faultFree, truthTable(faults)))
				tolerated++;
		}
		out.println("Fault tolerance of " + netlist);
		out.println("transistors: " + nrTransistors());
		out.println("trials: " + trials + ", fault probability: " + probability + ", seed: " + seed);
		out.printf("tolerated %d of %d trials (%.2f%%)%n", tolerated, trials, trials == 0 ? 0.0 : 100.0 * tolerated / trials);
	}

	public static void main(String[] args) throws IOException {
		CircuitTool tool;
		try (Scanner in = new Scanner(new File(args[1]))) {
			tool = new CircuitTool(in);
		}
		String output = args[args.length - 2];
		try (PrintWriter out = new PrintWriter(output)) {
			if (args[0].equals("sim"))
				tool.simulate(FIRST_ELEMENT, out);
			else
				tool.faultTolerance(args[1], (int) Double.parseDouble(args[2]), Double.parseDouble(args[3]),
						(long) Double.parseDouble(args[4]), out);
		}
		new File(args[args.length - 1]).createNewFile();
	}
}
