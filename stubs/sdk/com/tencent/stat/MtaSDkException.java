// Stand-in for the Tencent MTA statistics SDK's MtaSDkException: thrown when the statistics cannot start.
package com.tencent.stat;

public class MtaSDkException extends Exception {
	public MtaSDkException(String message) {
		super(message);
	}
}
