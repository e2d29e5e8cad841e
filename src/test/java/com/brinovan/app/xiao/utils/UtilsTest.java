package com.brinovan.app.xiao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The checks the screens run on what the user types, and the key hashing of the preferences.
 */
public class UtilsTest {

	@Test
	public void md5GivesTheStandardDigestOfUtf8Text() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.string2MD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.string2MD5("abc"));
		// Chinese keys hash their UTF-8 bytes
		assertEquals("295713f57560acdefdcb54e2c597bc69", MD5Util.string2MD5("店铺"));
	}

	@Test
	public void mobileNameEmailAndPayPasswordFormats() {
		MyUtils u = MyUtils.getInstance();
		assertTrue(u.isMobileNO("13800000000"));
		assertTrue(u.isMobileNO("19912345678"));
		assertFalse(u.isMobileNO("12800000000"));
		assertFalse(u.isMobileNO("1380000000"));
		assertFalse(u.isMobileNO("138000000001"));
		assertFalse(u.isMobileNO(null));

		assertTrue(u.isZHONGWEN("张三"));
		assertFalse(u.isZHONGWEN("张"));
		assertFalse(u.isZHONGWEN("Zhang San"));
		assertFalse(u.isZHONGWEN("张三1"));

		assertTrue(u.checkNumber("123456"));
		assertFalse(u.checkNumber("12345"));
		assertFalse(u.checkNumber("12345a"));

		assertTrue(u.isEmail("shop.owner@example.com"));
		assertFalse(u.isEmail("shop.owner@example"));
		assertFalse(u.isEmail("@example.com"));
	}

	@Test
	public void passwordRulesAndPhoneMask() {
		assertTrue(VerifyTool.isCN("abc密码"));
		assertFalse(VerifyTool.isCN("abc123!"));
		assertTrue(VerifyTool.isCheckLength("123456", 6, 20));
		assertTrue(VerifyTool.isCheckLength("12345678901234567890", 6, 20));
		assertFalse(VerifyTool.isCheckLength("12345", 6, 20));
		assertFalse(VerifyTool.isCheckLength("123456789012345678901", 6, 20));
		assertEquals("138****5678", VerifyTool.maskPhone("13812345678"));
	}

	@Test
	public void idCardNeedsItsCheckCharacterAndARealBirthDate() {
		assertTrue(IDCardUtils.isValidate18Idcard("11010519491231002X"));
		assertTrue(IDCardUtils.isValidate18Idcard("11010519491231002x"));
		assertTrue(IDCardUtils.isValidate18Idcard("440524188001010014"));
		assertFalse("wrong check digit", IDCardUtils.isValidate18Idcard("110105194912310021"));
		assertFalse("no 30 February", IDCardUtils.isValidate18Idcard("110105194902300020"));
		assertFalse("17 digits", IDCardUtils.isValidate18Idcard("11010519491231002"));
		assertFalse("born in the future", IDCardUtils.isValidate18Idcard("110105299901010014"));
		assertFalse(IDCardUtils.isValidate18Idcard(null));
	}

	@Test
	public void emptyCoversNullBlankAndJsonNull() {
		assertTrue(StringUtil.isEmpty(null));
		assertTrue(StringUtil.isEmpty(""));
		assertTrue(StringUtil.isEmpty("null"));
		assertFalse(StringUtil.isEmpty(" "));
		assertFalse(StringUtil.isEmpty("0"));
	}
}
