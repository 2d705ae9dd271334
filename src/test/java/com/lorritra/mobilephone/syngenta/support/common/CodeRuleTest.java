package com.lorritra.mobilephone.syngenta.support.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorritra.mobilephone.syngenta.support.code.XtypeCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How CodeRule and XtypeCode split 14- and 30-character codes.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeRuleTest {

	@Test
	public void lengthsAndSegments() {
		assertTrue(CodeRule.isRightLength("81010000000001"));
		assertTrue(CodeRule.isRightLength("600000000011010000000000000001"));
		assertFalse(CodeRule.isRightLength("810100000000011"));

		XtypeCode code = XtypeCode.getInstance(RuntimeEnvironment.getApplication());
		// 14 characters: product at 1..3, batch at 1..9
		assertEquals("101", code.getProductId("81010000000001"));
		assertEquals("101000000", code.getBatch("81010000000001"));
		// 30 characters: product at 11..13
		assertEquals("203", code.getProductId("600000000012030000000000000001"));
	}

	@Test
	public void transferScanCodeReordersThirtyCharacterCodes() {
		String fourteen = "81010000000001";
		assertEquals(fourteen, CodeRule.transferScanCode(fourteen));
		assertEquals("", CodeRule.transferScanCode("123"));

		// B with a digit at index 3: the ten characters at 15..24 move ahead of the twelve at 3..14
		String b = "BXX" + "111111111111" + "2222222222" + "33333";
		assertEquals("BXX" + "2222222222" + "111111111111" + "33333", CodeRule.transferScanCode(b));
		// C with a digit at index 3: the ten characters at 18..27 move ahead of the fifteen at 3..17
		String c = "CXX" + "111111111111111" + "2222222222" + "33";
		assertEquals("CXX" + "2222222222" + "111111111111111" + "33", CodeRule.transferScanCode(c));
		// X with a digit at index 1 and a letter at index 20: the last ten move behind the first
		String x = "X" + "1111111111111111111" + "A222222222";
		assertEquals("X" + "A222222222" + "1111111111111111111", CodeRule.transferScanCode(x));
		// a letter at index 3 leaves a B code as it is
		String plain = "BXXA" + "11111111111111111111111111";
		assertEquals(plain, CodeRule.transferScanCode(plain));
	}
}
