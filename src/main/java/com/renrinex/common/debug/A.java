/*
 * Thin wrappers over JUnit's Assert: a failed check throws its assertion error with the given
 * message.
 */
package com.renrinex.common.debug;

import junit.framework.Assert;

public class A {
	/**
	 * A compile-time constant, so setting it false lets the compiler drop every check body.
	 */
	private static final boolean ENABLE_ASSERTS = true;

	private A() {
	}

	public static void isNull(Object object, String message) {
		if (ENABLE_ASSERTS) {
			Assert.assertNull(message, object);
		}
	}

	public static void notNull(Object object, String message) {
		if (ENABLE_ASSERTS) {
			Assert.assertNotNull(message, object);
		}
	}

	public static void isTrue(boolean condition, String message) {
		if (ENABLE_ASSERTS) {
			Assert.assertTrue(message, condition);
		}
	}

	public static void isFalse(boolean condition, String message) {
		if (ENABLE_ASSERTS) {
			Assert.assertFalse(message, condition);
		}
	}
}
