/**
 * The keys held on this tick, as components[0] hands them in: bit 0 walks left and bit 1 right.
 */
public class InputState {
	public int keys;
}
