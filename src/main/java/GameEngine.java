/*
 * Runs a game session as a numbered state machine kept in state and previousState. prepare enters
 * state 1. init stores the session values, attaches the component array and has the subclass build
 * its objects, then enters state 2. reset releases the objects, stops the components and returns
 * to state 1. save and load stream a header, one length-prefixed record for each component whose
 * flags have bit 0 set, a -1 terminator byte, and then the subclass's own state through writeState
 * and readState.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public abstract class GameEngine extends Random {
	public int mapWidth;
	public int mapHeight;
	public int previousState;
	public int state;
	public int difficulty;
	public int stage;
	public static final int[] sineTable = { 0, 25, 50, 74, 98, 121, 142, 162,
			181, 198, 213, 226, 237, 245, 251, 255, 256, 255, 251, 245, 237,
			226, 213, 198, 181, 162, 142, 121, 98, 74, 50, 25, 0, -25, -50,
			-74, -98, -121, -142, -162, -181, -198, -213, -226, -237, -245,
			-251, -255, -256, -255, -251, -245, -237, -226, -213, -198, -181,
			-162, -142, -121, -98, -74, -50, -25 };
	public GameObject[] components;
	public startup listener;
	public GameObject[] cache;

	/**
	 * Multiplies the absolute value of a random int by i + 1 and keeps bits 31 and up, so for
	 * absolute values below 2^31 the result lies in 0..i inclusive; for example 2^30 with i = 40
	 * gives 2^30 * 41 >>> 31 = 20.
	 */
	public int randomBelow(int i) {
		return (int) ((long) Math.abs(this.nextInt()) * (++i) >>> 31);
	}

	public abstract boolean createObjects();

	public abstract void releaseObjects();

	/*
	 * Set the new state of the engine
	 * 
	 * @param i New state of the engine
	 */
	public void setState(int i) {
		this.previousState = this.state;
		this.state = i;
	}

	public boolean prepare() {
		this.setState(1);
		return true;
	}

	public void release() {
		this.setState(0);
	}

	/**
	 * Succeeds only from state 1 with a non-null component array; a failed attach or createObjects
	 * returns false with the new fields already stored and the state still 1.
	 */
	public boolean init(int mapmaxx, int mapmaxy, int diff,
			GameObject[] components, startup listener, String saveData) {
		if (this.state != 1) {
			return false;
		}
		if (components == null) {
			return false;
		}
		this.mapWidth = mapmaxx;
		this.mapHeight = mapmaxy;
		this.difficulty = diff;
		this.listener = listener;
		this.components = components;
		this.cache = null;
		if (!this.initComponents()) {
			return false;
		}
		if (!this.createObjects()) {
			return false;
		}
		this.setState(2);
		return true;
	}

	public void reset() {
		this.setState(1);
		this.releaseObjects();
		if (this.components != null) {
			this.stopComponents();
		}
		this.cache = null;
	}

	public void resume() {
		// States 5 and 3 both return to 2, but only leaving 3 resumes the components; any other
		// state is left as it is.
		if (this.state == 5) {
			this.setState(2);
		} else if (this.state == 3) {
			this.setState(2);
			this.resumeComponents();
		}
	}

	public int getState() {
		return this.state;
	}

	/**
	 * Allowed only from states 4 and 2; components are attached again only when the round follows
	 * state 4.
	 */
	public boolean startRound(int stage) {
		if (this.state != 4 && this.state != 2) {
			return false;
		}
		this.cache = null;
		// State becomes 2 before the null check, so a false result for missing components still
		// leaves the engine in state 2.
		this.setState(2);
		this.stage = stage;
		if (this.components == null) {
			return false;
		}
		if (this.previousState == 4) {
			this.initComponents();
		}
		return true;
	}

	public int getDifficulty() {
		return this.difficulty;
	}

	public void save(DataOutputStream stream) throws IOException {
		if (this.state != 2) {
			throw new IOException();
		}
		stream.writeInt(this.mapWidth);
		stream.writeInt(this.mapHeight);
		stream.writeByte(this.difficulty);
		stream.writeByte(this.previousState);
		stream.writeByte(this.stage);
		
		for (int i = 0; i < this.components.length; ++i) {
			GameObject component = this.components[i];
			// Each saved record is the id byte, the flags byte, a short data length, then the
			// component's own bytes.
			if ((component.getFlags() & 1) != 0) {
				stream.writeByte(component.id);
				stream.writeByte(component.getFlags());
				stream.writeShort(component.getDataSize());
				component.write(stream);
			}
		}
		stream.writeByte(-1);
		this.writeState(stream);
	}

	public void load(DataInputStream stream, GameObject[] components,
			startup listener) throws IOException {
		
		if (stream == null) {
			throw new IOException();
		}
		if (this.state != 1) {
			throw new IOException();
		}
		int mapWidth = stream.readInt();
		int mapHeight = stream.readInt();
		byte difficulty = stream.readByte();
		byte previousState = stream.readByte();
		byte stage = stream.readByte();
		// init leaves state 2, so startRound passes its check; because it overwrites
		// previousState, the saved value is restored right after.
		if (!this.init(mapWidth, mapHeight, difficulty, components,
				listener, null)) {
			throw new IOException("I can't initialize new game session");
		}
		if (!this.startRound(stage)) {
			this.reset();
			throw new IOException();
		}
		this.previousState = previousState;
		while (true) {
			// readByte sign-extends, so the -1 terminator written by save compares equal to -1
			// here.
			final int componentId = stream.readByte();
			if (componentId == -1) {
				try {
					this.readState(stream);
					return;
				} catch (IOException ex) {
					this.reset();
					ex.printStackTrace();
					throw new IOException();
				}
			}
			final int flags = stream.readByte();
			final int dataSize = stream.readShort();
			final GameObject component = this.findComponent(componentId);
			// A record for an unknown id is skipped by its stored length unless its flags have bit
			// 1 set, in which case the session is reset and loading fails.
			if (component == null) {
				if ((flags & 2) == 0) {
					stream.skipNBytes(dataSize);
					continue;
				}
				this.reset();
				throw new IOException();
			} else {
				try {
					component.read(stream);
				} catch (IOException ex) {
					this.reset();
					throw ex;
				}
			}
		}
	}

	/**
	 * Mirrors save: 9 bytes for two ints and difficulty, then previous state and stage, 4 header
	 * bytes plus data per saved component, and 1 terminator; two components of 10 and 20 bytes
	 * give 11 + 14 + 24 + 1 = 50 before extraSize.
	 */
	public int getSerializedSize() {
		int n = 9;
		++n;
		++n;
		if (this.components != null) {
			for (int i = 0; i < this.components.length; ++i) {
				if ((this.components[i].getFlags() & 1) != 0) {
					n += 4;
					n += this.components[i].getDataSize();
				}
			}
			++n;
		} else {
			n += 100;
		}
		return n + this.extraSize();
	}

	public GameObject[] getCache() {
		return this.cache;
	}

	/*
	 * Get a componnent by the id on params @param n id of the component @return
	 * Return the component if is exists, another way return null
	 */
	public GameObject findComponent(int n) {
		// Linear scan returning the first match; requires components to be non-null.
		for (int i = 0; i < this.components.length; ++i) {
			if (this.components[i].id == n) {
				return this.components[i];
			}
		}
		return null;
	}

	public boolean initComponents() {
		// Attaches in array order and stops at the first refusal, leaving the earlier components
		// attached.
		for (int i = 0; i < this.components.length; ++i) {
			if (!this.components[i].attach(this)) {
				return false;
			}
		}
		return true;
	}

	public void resumeComponents() {
		for (int i = 0; i < this.components.length; ++i) {
			this.components[i].resume();
		}
	}

	public void stopComponents() {
		for (int i = 0; i < this.components.length; ++i) {
			this.components[i].stop();
		}
	}

	public abstract void writeState(DataOutputStream stream) throws IOException;

	public abstract void readState(DataInputStream stream) throws IOException;

	public abstract int extraSize();
}
