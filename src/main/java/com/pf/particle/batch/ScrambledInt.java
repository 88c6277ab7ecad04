/*
 * Keeps an int only as a string: its decimal digits are reversed and each char is raised by 12
 * plus a per-instance offset in -5..4. Every read decodes and parses the string, and every change
 * re-encodes it.
 */
package com.pf.particle.batch;

import java.util.Random;

/** Holds an int as a reversed string of shifted digit characters. */
public final class ScrambledInt {
	
	private String scrambledString;
	int offset;
	
	public ScrambledInt(int toScramble) {
		offset = new Random().nextInt(10) - 5;
		scrambledString = encode(toScramble); 
	}
	
	private String encode(int toEncode) {
		String check = toEncode + "";
		String encoded = "";
		for(int i = 0; i < check.length(); i ++) {
			// With offset 0, 305 is read as "503" and each char is raised by 12, giving "A<?"; a
			// minus sign is shifted the same way, and decode undoes both steps.
			char encodedChar = (char)(check.charAt(check.length()-1-i)+12+offset);
			encoded += encodedChar;
		}
		return encoded;
	}
	
	public final int decode() {
		String decoded = "";
		for(int i = 0; i < scrambledString.length(); i ++) {
			char decodedChar = (char)(scrambledString.charAt(scrambledString.length()-1-i)-12-offset);
			decoded += decodedChar;
		}
		return Integer.parseInt(decoded);
	}
	
	public final ScrambledInt addToValue(int toAdd) {
		int decoded = decode();
		decoded += toAdd;
		scrambledString = encode(decoded);
		return this;
	}

	public final ScrambledInt setValue(int toSet) {
		scrambledString = encode(toSet);
		return this;
	}

}
