/*
 * Checks that AgsBase64 encodes bytes, including negative ones, as padded Base64 text, which
 * isBase64 accepts and decode turns back into the same bytes. It also checks that decode handles
 * one or two padding characters, and that isBase64 rejects a symbol, a space or a non-ASCII
 * letter.
 */
package com.esri.sds.util;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AgsBase64Test {

	@Test
	void encodesDecodesAndValidates() {
		byte[] data = { 0, -1, 77, -128, 127, 1, 2 };
		byte[] encoded = AgsBase64.encode(data);
		assertEquals("AP9NgH8BAg==", new String(encoded, US_ASCII));
		assertTrue(AgsBase64.isBase64(new String(encoded, US_ASCII)));
		assertArrayEquals(data, AgsBase64.decode(encoded));
	}

	@Test
	void decodesPaddedGroups() {
		assertArrayEquals("A".getBytes(US_ASCII), AgsBase64.decode("QQ==".getBytes(US_ASCII)));
		assertArrayEquals("AB".getBytes(US_ASCII), AgsBase64.decode("QUI=".getBytes(US_ASCII)));
		assertArrayEquals("ABCD".getBytes(US_ASCII), AgsBase64.decode("QUJDRA==".getBytes(US_ASCII)));
		// Four padding characters carry no data, so decode gives an empty array instead of
		// failing.
		assertEquals(0, AgsBase64.decode("====".getBytes(US_ASCII)).length);
	}

	@Test
	void rejectsCharactersOutsideTheAlphabet() {
		assertFalse(AgsBase64.isBase64("QUJD*A=="));
		assertFalse(AgsBase64.isBase64("QUJD RA=="));
		assertFalse(AgsBase64.isBase64("QUJDé"));
	}
}
