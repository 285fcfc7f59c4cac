/*
 * Checks that each int constant in the nested R classes equals the id the runtime resolves for the
 * same type and name, finding the fields by reflection.
 */
package com.pelratia.hsimagecut;

import static org.junit.Assert.*;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcePinTest {

	@Test
	public void everyWrittenResourceHasItsNumberInRJava() throws Exception {
		Resources resources = WidgetTestSupport.context().getResources();
		int written = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.pelratia.hsimagecut");
				if (id != 0 && field.getType() == int.class) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					written++;
				}
			}
		}
		// Requiring more than 70 matches keeps the test from passing when every lookup returns 0.
		assertTrue(written > 70);
	}
}
