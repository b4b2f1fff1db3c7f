import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A moving picture of the game: player, dummy, opponent or bonus. Units are 1/256 pixel. x and y
 * are the centre, left and top the top-left corner. The collision box lies relative to that
 * corner.
 */
public class Sprite {
	public int x;
	public int y;
	public int left;
	public int top;
	public int width;
	public int height;
	public int animation;
	public int frame;
	public boolean active;
	private int ticks;
	private int frameCount;
	private int frameTicks;
	private boolean once;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;

	/**
	 * n numbers the sprite (0 player, 1 dummy, 2 opponent, 3 bonus); nothing reads it.
	 */
	public Sprite(int n) {
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.left = x - (this.width >> 1);
		this.top = y - (this.height >> 1);
	}

	/**
	 * once is 1 for an animation that plays once and 0 for one that loops. unused is taken and
	 * not read. The animation starts at frame start, and each frame shows for frameTicks ticks.
	 */
	public void setAnimation(int once, int unused, int width, int height,
			int frameCount, int start, int frameTicks) {
		this.once = once == 1;
		this.width = width;
		this.height = height;
		this.frameCount = frameCount;
		this.frame = start;
		this.frameTicks = frameTicks;
		this.ticks = 0;
	}

	public void setCollisionBox(int x, int y, int width, int height) {
		this.boxX = x;
		this.boxY = y;
		this.boxWidth = width;
		this.boxHeight = height;
	}

	/**
	 * Advances one tick. Returns true when the animation has played through: at each wrap of a
	 * looping one, and from the end on of one that plays once, which stays on its last frame.
	 */
	public boolean animate() {
		if (++this.ticks < this.frameTicks) {
			return false;
		}
		this.ticks = 0;
		if (++this.frame < this.frameCount) {
			return false;
		}
		this.frame = this.once ? this.frameCount - 1 : 0;
		return true;
	}

	/**
	 * True when the two collision boxes overlap, whether or not either sprite is active.
	 */
	public boolean collidesWith(Sprite other) {
		int x = this.left + this.boxX;
		int y = this.top + this.boxY;
		int otherX = other.left + other.boxX;
		int otherY = other.top + other.boxY;
		return x < otherX + other.boxWidth && otherX < x + this.boxWidth
				&& y < otherY + other.boxHeight && otherY < y + this.boxHeight;
	}

	/**
	 * Writes what applyFrame does not set: position, frame, ticks in that frame and active, 11
	 * bytes.
	 */
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(this.x);
		stream.writeInt(this.y);
		stream.writeByte(this.frame);
		stream.writeByte(this.ticks);
		stream.writeBoolean(this.active);
	}

	public void read(DataInputStream stream) throws IOException {
		this.setPosition(stream.readInt(), stream.readInt());
		this.frame = stream.readByte();
		this.ticks = stream.readByte();
		this.active = stream.readBoolean();
	}
}
