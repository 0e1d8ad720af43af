package com.ralrino.android.todomapr.listeners;

/**
 * Outcome of a billing call: a response code (0 = success) and a message.
 */
public class BillingResult {
	/** The billing service is not available on this device. */
	public static final int BILLING_UNAVAILABLE = 3;
	/** The purchase did not go through. */
	public static final int ERROR = 6;

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
