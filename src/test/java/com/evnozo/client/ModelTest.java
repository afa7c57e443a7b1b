/*
 * Unit tests under Robolectric for the app's JSON parser, the Model classes' defaults for missing
 * fields, and the query string URLParam builds from a context.
 */
package com.evnozo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evnozo.client.api.Model;
import com.evnozo.client.api.URLParam;
import com.evnozo.client.json.JSONException;
import com.evnozo.client.json.JSONObject;
import com.evnozo.client.json.JSONTokener;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	@Test
	public void malformedAnswersFailAsParseErrors() throws Exception {
		// The inputs are HTML, an array and a truncated object; none is a complete object, so each
		// must throw JSONException.
		for (String text : new String[] {"<html>", "[1]", "{\"Status\":"}) {
			try {
				new JSONObject(new JSONTokener(new StringReader(text)));
				fail(text);
			} catch (JSONException e) {
				// WebIF reports this one as 数据解析错误
			}
		}
	}

	@Test
	public void missingValuesReadAsEmpty() throws Exception {
		// Missing strings read as empty, missing booleans as false and missing lists as empty,
		// down to nested action items. An empty object gives an APIStatus whose Status is false.
		Model.ListInfo list = new Model.ListInfo(new JSONObject(new JSONTokener(
				"{\"Status\":{\"Status\":true},\"CItems\":[{\"Title\":\"a\",\"ActionItems\":[{\"ActionID\":7}]}]}")));
		assertTrue(list.Status.Status);
		assertEquals("", list.Status.ReturnCode);
		assertFalse(list.Status.NoRetry);
		assertEquals(0, list.Status.ActionItems.size());
		assertEquals("", list.BackParam);
		assertEquals(0, list.LItems.size());
		assertEquals("", list.CItems.get(0).IMG);
		assertEquals(7, list.CItems.get(0).ActionItems.get(0).ActionID);
		assertEquals("", list.CItems.get(0).ActionItems.get(0).SourceID);
		assertFalse(new Model.APIStatus(new JSONObject(new JSONTokener("{}"))).Status.Status);
	}

	@Test
	public void paramCarriesTheIdentifyingStringsAndTheEncodedLoginString() {
		// The login string is form-encoded and placed last: the space becomes + and the ampersand
		// becomes %26.
		URLParam.LoginStr = "a b&c";
		assertEquals("&SoftID=1&CorpID=1&BZID=0&MID=0&UID=0&SCID=0&LoginStr=a+b%26c", URLParam.Param(RuntimeEnvironment.getApplication()));
		URLParam.LoginStr = "";
	}
}
