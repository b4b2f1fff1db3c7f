import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A component handed in by the caller. It passes on the keys that the start gives it before each
 * tick and keeps the score, which is its data in a save. Flag bit 0 saves that data with the
 * game, and bit 1 marks the component as required when a save is loaded.
 */
public class GameObject {
	public int id;
	private int flags;
	public int score;
	public int keys;

	public GameObject(int id, int flags) {
		this.id = id;
		this.flags = flags;
	}

	public int getFlags() {
		return this.flags;
	}

	/**
	 * Exactly what write writes, since load skips an unknown component by it.
	 */
	public int getDataSize() {
		return 4;
	}

	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(this.score);
	}

	public void read(DataInputStream stream) throws IOException {
		this.score = stream.readInt();
	}

	/**
	 * A new session starts with no score; load reads the saved score afterwards.
	 */
	public boolean attach(GameEngine engine) {
		this.score = 0;
		return true;
	}

	public void readInput(GameEngine engine, InputState input) {
		input.keys = this.keys;
	}

	public void addScore(int n, boolean flag) {
		this.score += n;
	}

	/**
	 * The score and keys go on as they are after a lost life and after reset.
	 */
	public void resume() {
	}

	public void stop() {
	}
}
