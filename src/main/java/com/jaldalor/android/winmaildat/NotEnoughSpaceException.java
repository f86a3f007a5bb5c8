package com.jaldalor.android.winmaildat;

/**
 * exception for NotEnoughSpace
 */
public class NotEnoughSpaceException extends Exception {

	/**
	 * Keep this value unless the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * default consturctor
	 */
	public NotEnoughSpaceException() {
		super();
	}

	/**
	 * constructor
	 * @param message error message
	 */
	public NotEnoughSpaceException(final String message) {
		super(message);
	}

	/**
	 * constructor
	 * @param cause
	 */
	public NotEnoughSpaceException(final Throwable cause) {
		super(cause);
	}

	/**
	 * constructor
	 * @param message error message
	 * @param cause the cause
	 */
	public NotEnoughSpaceException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
