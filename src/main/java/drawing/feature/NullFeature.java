/*
 * Single shared placeholder feature that carries id -1 and nothing else.
 */
package drawing.feature;

public class NullFeature extends AbstractFeature {
	public static final NullFeature instance = new NullFeature();

	protected NullFeature() {
		super(-1);
	}

}
