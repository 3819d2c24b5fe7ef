/**
 * Checked exception with an optional message, built on Exception's constructors.
 */
public class TVException extends Exception {
	static final long serialVersionUID = -4547729058045560047L;
	
	public TVException() {
		super();
	}

	public TVException(String c) {
		super(c);
	}
}
