/*
 * Stand-in for the outside SMS billing service's factory, which cannot be had here. It builds a
 * session from the values the game passes; the session sends nothing, so nothing is ever paid.
 */
public final class SmsFactory {

	private SmsFactory() {
	}

	public static SmsSession create(String ap, String sp, String cp, String cpf, String ni) {
		return new SmsSession(ap, sp, cp, cpf, ni);
	}
}
