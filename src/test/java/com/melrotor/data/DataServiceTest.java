package com.melrotor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrotor.AppTest;

import org.json.JSONArray;
import org.junit.Test;

public class DataServiceTest extends AppTest {

	@Test
	public void callsThatNoScreenMakesReturnTheServiceAnswers() throws Exception {
		DataService ds = new DataService();
		JSONArray tree = ds.getCatalogTree().getJSONObject(0).getJSONArray("catalogTree");
		assertEquals("330", tree.getJSONObject(0).getJSONObject("catalog").getString("catalogId"));
		assertEquals(4, tree.length());
		JSONArray films = ds.getArchives(330).getJSONObject(0).getJSONArray("archiveList");
		assertEquals(12, films.length());
		assertEquals("Film 1", films.getJSONObject(0).getString("title"));
		JSONArray imgs = ds.getImg().getJSONObject(0).getJSONArray("imgList");
		assertTrue(imgs.getJSONObject(0).getString("img").matches("http://127\\.0\\.0\\.1:\\d+/img/\\w+\\.png"));
	}
}
