/*
 * Checks, by reflection over each nested class of R, that every public id field resolves in the
 * packaged resources to an entry with the same name and the same type. This keeps the fixed ids in
 * R and the built resources in step.
 */
package br.com.pelrerel.olimpiada.phone;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** The first commit's R.java stays as it is: the packaged resources must carry its ids. */
	@Test
	public void packagedResourcesHaveTheIdsOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// The fields are static, so they are read with a null target. An id with no
				// resource makes getResourceEntryName throw Resources.NotFoundException.
				int id = field.getInt(null);
				assertEquals(field.getName(), res.getResourceEntryName(id));
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
			}
		}
	}
}
