/*
 * Checks StringMatcher.match on contact names: a query equal to one word of the name matches, a
 * query longer than the name or absent from it fails, and a null name gives false.
 */
package com.welnozo.dash.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringMatcherTest {
	@Test
	public void matchesContactNamesAsTheIndexSearchDoes() {
		assertTrue(StringMatcher.match("John Tan", "John"));
		assertTrue(StringMatcher.match("John Tan", "Tan"));
		assertFalse(StringMatcher.match("John", "Johnny"));
		assertFalse(StringMatcher.match("John Tan", "Lim"));
		assertFalse(StringMatcher.match(null, "J"));
	}
}
