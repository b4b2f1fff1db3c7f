import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The program's start and the listener of the game's events. The console stands in for the
 * phone's keys and screen: each line of standard input is one tick, where an l holds the left key
 * and an r the right key, and each tick prints one line of what the screen would show. Events are
 * printed where the phone would play a sound.
 */
public class startup {

	public void onEvent(int n) {
		System.out.println("event " + n);
	}

	/**
	 * Arguments: [difficulty] [save file]. A save file that exists is loaded; at the end of input a
	 * running game is saved to it.
	 */
	public static void main(String[] args) throws IOException {
		int difficulty = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File file = args.length > 1 ? new File(args[1]) : null;
		startup listener = new startup();
		SmashingKickGame game = new SmashingKickGame();
		System.out.println(game.getTitle());
		game.prepare();
		GameObject component = new GameObject(0, 1);
		GameObject[] components = { component };
		if (file != null && file.exists()) {
			try (DataInputStream stream = new DataInputStream(new FileInputStream(file))) {
				game.load(stream, components, listener);
			}
		} else {
			game.init(160, 128, difficulty, components, listener, null);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = reader.readLine()) != null) {
			component.keys = (line.indexOf('l') >= 0 ? 1 : 0) | (line.indexOf('r') >= 0 ? 2 : 0);
			int state = game.update();
			System.out.println("lives " + game.lives + " score " + component.score + " kicks "
					+ game.kicks + " player " + (game.player.x >> 8) + " opponent "
					+ (game.opponent.x >> 8) + "," + (game.opponent.y >> 8));
			if (state == 3) {
				System.out.println("life lost");
				game.resume();
			} else if (state == 4) {
				System.out.println("game over");
				return;
			}
		}
		if (file != null) {
			try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file))) {
				game.save(stream);
			}
			System.out.println("saved to " + file);
		}
	}
}
