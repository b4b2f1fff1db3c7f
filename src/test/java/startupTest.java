/*
 * Runs startup.main on given standard input, captures its standard output as lines, and restores
 * both streams in finally even if main throws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start, run as the README runs it: keys on standard input, the screen on standard output.
 */
public class startupTest {
	/**
	 * Each test gets a fresh folder, so the first run finds no save and starts with init.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public String[] run(String input, String... args) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(printed));
		try {
			startup.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString().split("\n");
	}

	@Test
	public void savedGameGoesOnInTheNextRunUntilGameOver() throws Exception {
		String save = new File(this.folder.getRoot(), "game.sav").getPath();
		// Difficulty 2, ten ticks walking right, then idle ticks until a life is lost; input ends
		// while the game still runs, so main saves.
		String[] first = this.run("r\n".repeat(10) + "\n".repeat(80), "2", save);
		assertEquals("SMASHINGKICK", first[0]);
		assertEquals("lives 2 score 0 kicks 0 player 40 opponent 8,95", first[1]);
		assertTrue(String.join("\n", first).contains("life lost"));
		assertEquals("saved to " + save, first[first.length - 1]);
		// The save exists, so main loads it and the difficulty argument goes unused; lives 1 is
		// what the first run left after losing one life.
		String[] second = this.run("\n".repeat(300), "0", save);
		assertTrue(Arrays.stream(second).filter(line -> line.startsWith("lives")).findFirst().get()
				.startsWith("lives 1 score 0 kicks 0 player 70 "));
		// main returns right after game over, so nothing is saved and no "saved to" line follows.
		assertEquals("game over", second[second.length - 1]);
	}
}
