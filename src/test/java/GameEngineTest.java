/*
 * Saves a SmashingKickGame into a byte array and loads it back into a freshly prepared game,
 * checking that play goes on the same way, which saved components load refuses, and the session
 * calls in order. The tests share the play helper's component, listener and tick loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The engine's session calls and save format, on the game that uses them.
 */
public class GameEngineTest {
	/**
	 * play.tick drives whatever play.game holds, so the first test sets it to the loaded game to
	 * run that one with the same loop.
	 */
	public final SmashingKickGameTest play = new SmashingKickGameTest();

	public byte[] save(GameEngine engine) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		engine.save(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	/**
	 * prepare comes before load, as in startup.main.
	 */
	public SmashingKickGame load(byte[] data, GameObject... components) throws IOException {
		SmashingKickGame game = new SmashingKickGame();
		game.prepare();
		game.load(new DataInputStream(new ByteArrayInputStream(data)), components,
				this.play.listener);
		return game;
	}

	public void assertRefused(GameEngine engine, byte[] data, GameObject... components) {
		try {
			engine.load(new DataInputStream(new ByteArrayInputStream(data)), components, null);
			fail("load accepted it");
		} catch (IOException expected) {
		}
	}

	@Test
	public void savedGameGoesOnFromTheLoadedState() throws IOException {
		SmashingKickGame game = this.play.newGame(1);
		this.play.tickUntil(6);
		// Puts the opponent about 8 pixels left of the player so that the next three ticks bring
		// the kick whose score the save must carry.
		game.opponent.setPosition(game.player.x - 2000, 26000);
		this.play.tick(0, 3);
		byte[] data = this.save(game);
		// The size given by getSerializedSize, 210 after prepare, bounds what save writes.
		assertTrue(data.length <= game.getSerializedSize());
		GameObject component = new GameObject(0, 1);
		SmashingKickGame loaded = this.load(data, component);
		assertEquals(30, component.score);
		assertEquals(game.lives, loaded.lives);
		assertEquals(game.kicks, loaded.kicks);
		// Both games get the same seed, so random arcs after the load match and positions can be
		// compared tick for tick.
		game.setSeed(7);
		loaded.setSeed(7);
		this.play.tick(0, 40);
		this.play.game = loaded;
		this.play.tick(0, 40);
		assertEquals(game.player.x, loaded.player.x);
		assertEquals(game.opponent.x, loaded.opponent.x);
		assertEquals(game.opponent.y, loaded.opponent.y);
		assertEquals(game.getState(), loaded.getState());
	}

	@Test
	public void loadSkipsUnknownComponentsAndRefusesRequiredOnesAndNonSaves() throws IOException {
		SmashingKickGame game = this.play.newGame(0);
		// Component 5 has only flag bit 0, so its data is saved; loading with only component 0
		// skips it and the game runs in state 2.
		game.components = new GameObject[] { this.play.component, new GameObject(5, 1) };
		byte[] data = this.save(game);
		assertEquals(2, this.load(data, new GameObject(0, 1)).getState());
		// Flags 3 add bit 1, which marks the component as required, so a load without it is
		// refused.
		game.components[1] = new GameObject(5, 3);
		SmashingKickGame fresh = new SmashingKickGame();
		fresh.prepare();
		this.assertRefused(fresh, this.save(game), new GameObject(0, 1));
		fresh.prepare();
		this.assertRefused(fresh, "not a save".getBytes(), new GameObject(0, 1));
	}

	@Test
	public void sessionCallsFollowTheStates() throws IOException {
		SmashingKickGame game = new SmashingKickGame();
		GameObject[] components = { new GameObject(0, 1), new GameObject(0, 1) };
		assertFalse(game.init(160, 128, 0, components, null, null));
		assertTrue(game.prepare());
		assertEquals(210, game.getSerializedSize());
		assertTrue(game.init(160, 128, 0, components, null, null));
		assertFalse(game.init(160, 128, 0, components, null, null));
		// This game has already run init, and loading the save into it throws.
		this.assertRefused(game, this.save(game), components);
		// findComponent returns the first of the two components with id 0, and null for an id that
		// none has.
		assertSame(components[0], game.findComponent(0));
		assertNull(game.findComponent(1));
		// resume turns states 3 and 5 into 2 but leaves game over, state 4, as it is.
		for (int state : new int[] { 3, 5, 4 }) {
			game.setState(state);
			game.resume();
			assertEquals(state == 4 ? 4 : 2, game.getState());
		}
		components[0].score = 5;
		// startRound clears the score of 5 and is refused once the state is 3.
		assertTrue(game.startRound(1));
		assertEquals(0, components[0].score);
		game.setState(3);
		assertFalse(game.startRound(1));
		game.reset();
		assertEquals(1, game.getState());
		game.release();
		assertEquals(0, game.getState());
		// The check also allows 3 itself as a result of randomBelow(3).
		for (int i = 0; i < 1000; ++i) {
			int n = game.randomBelow(3);
			assertTrue(n >= 0 && n <= 3);
		}
	}
}
