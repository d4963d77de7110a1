/*
 * Turns a string into a digit string and back. Each character code plus a repeating key byte is
 * written in decimal, and the result is wrapped in one start and one end marker character. decode
 * strips the markers, cuts the digits into groups of three and subtracts the same key bytes by
 * position. main prints each stage for a fixed sample text.
 */
package de.obnefen.combox.connector.relayclient;

import java.nio.charset.StandardCharsets;

public final class StringEncoder {

  private static final byte[] startMarker = "K".getBytes(StandardCharsets.US_ASCII);
  private static final byte[] endMarker = "H".getBytes(StandardCharsets.US_ASCII);

  private static final String keyString = "placeholder";
  private static final byte[] keyBytes = keyString.getBytes(StandardCharsets.US_ASCII);

  private static final String sampleText = "jane.doe@mail.example";

  public static String encode(final String plainText) {
    return wrap(shiftChars(plainText));
  }

  public static String decode(final String encodedText) {
    return joinShifted(splitTriples(unwrap(encodedText)));
  }

  private static String shiftChars(final String plain) {
    final StringBuilder enc = new StringBuilder();
    for (int idx = 0; idx < plain.length(); idx++) {
      // Example: a character code 97 plus a key byte 100 appends "197". decode relies on every sum
      // having exactly three digits, that is, lying between 100 and 999.
      enc.append((int)plain.charAt(idx) + keyAt(idx));
    }
    return enc.toString();
  }

  private static String[] splitTriples(final String shifted) {
    final String[] triples = new String[(int)(shifted.length() / 3)];
    int idx = 0;
    int pos = 0;
    while (pos < shifted.length()) {
      final String triple = shifted.substring(pos, pos + 3);
      triples[idx++] = triple;
      pos += 3;
    }
    return triples;
  }

  private static String wrap(final String inner) {
    return String.valueOf(startMarker[0]) + inner + String.valueOf(endMarker[0]);
  }

  private static String joinShifted(final String[] triples) {
    final StringBuilder dec = new StringBuilder();
    for (int idx = 0; idx < triples.length; idx++) {
      // The triple index matches the character index used in shiftChars, so each key byte cancels
      // out.
      dec.append((char)(Integer.parseInt(triples[idx]) - keyAt(idx)));
    }
    return dec.toString();
  }

  private static String unwrap(final String wrapped) {
    // Removes one character from each end without checking what those characters are.
    return wrapped.substring(String.valueOf(startMarker[0]).length(), wrapped.length() - String.valueOf(endMarker[0]).length());
  }

  private static int keyAt(final int idx) {
    // The key repeats: an index equal to the key length wraps back to its first byte.
    return keyBytes[idx % keyBytes.length];
  }

  public static void main(final String[] args) {
    final String encrypted = shiftChars(sampleText);
    System.out.println("Encryption: " + sampleText + " --> " + encrypted);

    final String wrapped = wrap(encrypted);
    System.out.println("Sourrounding: " + encrypted + " --> " + wrapped);
    System.out.println();

    final String inner = unwrap(wrapped);
    System.out.println("Remove sourrounding: " + wrapped + " --> " + inner);

    final String decoded = joinShifted(splitTriples(inner));
    System.out.println("Decryption: " + inner + " --> " + decoded);
  }
}
