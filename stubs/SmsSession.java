/*
 * Stand-in for the outside SMS billing service's session, which cannot be had here. Its getters
 * answer with the values SmsFactory.create was given and a count of one message, so the offer
 * screen has its text; the send itself then fails (see GameScreen.sendSms), and nothing is paid.
 */
public final class SmsSession {

	private final String number;
	private final String content;
	private final String price;
	private final String notice;

	SmsSession(String ap, String sp, String cp, String cpf, String ni) {
		this.number = sp;
		this.content = cp;
		this.price = cpf;
		this.notice = ni;
	}

	public String getSmsNumber() {
		return number;
	}

	public String getSmsContent() {
		return content;
	}

	public String getSmsNumber2() {
		return number;
	}

	public String getSmsContent2() {
		return content;
	}

	public int getSmsCount() {
		return 1;
	}

	public String getSmsPrice() {
		return price;
	}

	public String getNotice() {
		return notice;
	}
}
