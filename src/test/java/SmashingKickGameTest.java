import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules of a game, driven through update with keys handed in by components[0], as the start
 * joins them.
 */
public class SmashingKickGameTest {
	public final List<Integer> events = new ArrayList<Integer>();
	public final GameObject component = new GameObject(0, 1);
	public final startup listener = new startup() {
		public void onEvent(int n) {
			SmashingKickGameTest.this.events.add(n);
		}
	};
	public SmashingKickGame game;

	/**
	 * A new game at the start's map size, whose listener records the events. It is seeded, so that
	 * the dummy's arcs repeat from run to run.
	 */
	public SmashingKickGame newGame(int difficulty) {
		this.game = new SmashingKickGame();
		this.game.setSeed(0);
		this.game.prepare();
		this.events.clear();
		assertTrue(this.game.init(160, 128, difficulty, new GameObject[] { this.component },
				this.listener, null));
		return this.game;
	}

	public int tick(int keys, int times) {
		int state = 0;
		for (int i = 0; i < times; ++i) {
			this.component.keys = keys;
			state = this.game.update();
		}
		return state;
	}

	/**
	 * Ticks with no key until the event arrives, and returns how many ticks that took.
	 */
	public int tickUntil(int event) {
		for (int i = 1; i < 500; ++i) {
			this.tick(0, 1);
			if (this.events.contains(event)) {
				return i;
			}
		}
		throw new AssertionError("no event " + event);
	}

	@Test
	public void newGameGivesLivesByDifficulty() {
		assertEquals(4, this.newGame(0).lives);
		assertEquals(3, this.newGame(1).lives);
		assertEquals(2, this.newGame(2).lives);
		assertEquals(2, this.game.getState());
	}

	@Test
	public void walkStopsAtTheEdgesAndLeftWins() {
		this.newGame(0);
		this.tick(0, 26);
		assertFalse(this.events.contains(4));
		this.tick(0, 1);
		assertTrue(this.events.contains(4));
		this.tick(3, 2);
		assertEquals(10240 - 768, this.game.player.x);
		this.tick(1, 5);
		assertEquals(7168, this.game.player.x);
		this.tick(2, 40);
		assertEquals(40960 - 7168, this.game.player.x);
	}

	@Test
	public void dummyLaunchesAndEachLaunchShortensTheWait() {
		this.newGame(0);
		this.tick(2, 40);
		assertEquals(51, this.tickUntil(5) + 40);
		assertEquals(4, this.tickUntil(6));
		assertTrue(this.game.opponent.active);
		// The opponent lands far from the player; after the lost life the next wait is 49.
		this.tickUntil(3);
		this.tick(0, 4);
		this.game.resume();
		this.tick(0, 1);
		assertEquals(49, this.game.waitTimer);
	}

	@Test
	public void kickSendsTheOpponentBackAndScoresByDifficulty() {
		this.newGame(2);
		this.tickUntil(6);
		Sprite player = this.game.player;
		this.game.opponent.setPosition(player.x - 2000, 26000);
		this.tick(0, 1);
		assertEquals(0, (int) this.events.get(this.events.size() - 1));
		assertEquals(4, player.animation);
		assertEquals(15 * 3, this.component.score);
		assertTrue(this.game.opponent.y < 26000 - 2000);
	}

	@Test
	public void bonusHitCountsAKickAndEveryTenthGivesALife() {
		this.newGame(0);
		this.tick(2, 16);
		this.tickUntil(6);
		this.game.kicks = 9;
		this.game.lives = 3;
		this.game.opponent.setPosition(this.game.player.x, this.game.player.y);
		this.tick(0, 1);
		assertEquals(6, this.game.player.animation);
		this.tickUntil(2);
		assertEquals(10, this.game.kicks);
		assertEquals(10 + 25, this.component.score);
		this.tickUntil(8);
		assertEquals(4, this.game.lives);
		// The landing after a bonus hit costs no life.
		this.tickUntil(5);
		assertFalse(this.events.contains(3));
	}

	@Test
	public void unkickedLandingCostsALifeAndTheLastEndsTheGame() {
		this.newGame(2);
		this.tick(2, 40);
		this.tickUntil(3);
		assertEquals(3, this.tick(0, 4));
		assertEquals(1, this.game.lives);
		this.game.resume();
		assertEquals(2, this.game.getState());
		this.events.clear();
		this.tickUntil(3);
		assertEquals(4, this.tick(0, 4));
		assertEquals(0, this.game.lives);
	}
}
