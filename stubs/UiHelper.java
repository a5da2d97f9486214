/*
 * Stand-in for the outside SMS billing service's purchase screens, which cannot be had here. Every
 * purchase answers at once with the "failed" code 2, so the game shows its failure message and
 * grants nothing. Only code among the tests may change the answer.
 */
public class UiHelper {

	/** The code every purchase answers with: 2, failed. */
	static byte answer = 2;

	public byte startPurchase(byte item) {
		return answer;
	}

	public byte startFishingPurchase(byte item) {
		return answer;
	}

	public byte showChoice(byte item) {
		return answer;
	}

	public byte showConfirm(byte item) {
		return answer;
	}
}
