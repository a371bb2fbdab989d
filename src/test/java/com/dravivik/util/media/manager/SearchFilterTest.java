/*
 * Loads one crate of three mono tones for the whole class, then applies search text or advanced
 * options and reads which titles stay shown. The per-class lifecycle lets the @BeforeAll and
 * @AfterAll methods be instance methods that share mm. Each helper resets the filter before
 * setting a new one, so the tests do not depend on the order in which they run.
 */
package com.dravivik.util.media.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The search field and the Advanced Search of the entry table: which loaded entries stay shown.
 */
@Timeout(90)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SearchFilterTest {

	MediaManagerFixture mm;

	@BeforeAll
	void scanFolder(@TempDir Path tmp) throws Exception {
		// withCrateOfThree gives the names 1 s, 3 s and 2 s tones in that order: Deep Bass 1 s,
		// deep house 3 s, Intro 2 s.
		mm = MediaManagerFixture.withCrateOfThree(tmp, "Deep Bass.wav", "deep house.wav", "Intro.wav");
	}

	@AfterAll
	void close() throws Exception {
		mm.close();
	}

	private List<String> shown() throws Exception {
		// The empty EDT call lets queued table refreshes run before the titles are read.
		MediaManagerFixture.edt(() -> null);
		List<String> titles = new ArrayList<String>(mm.titles());
		Collections.sort(titles);
		return titles;
	}

	private void search(String text) throws Exception {
		MediaManagerFixture.edt(() -> {
			mm.table.resetSearchFilter();
			mm.table.setSimpleSearchText(text);
			return null;
		});
	}

	private void advanced(String regex, double minDuration) throws Exception {
		AdvancedSearchOptions o = new AdvancedSearchOptions();
		o.setRegex(regex);
		o.setMinDuration(minDuration);
		MediaManagerFixture.edt(() -> {
			mm.table.resetSearchFilter();
			mm.table.setAdvancedSearchOptions(o);
			return null;
		});
	}

	@Test
	void searchTextNarrowsTheTable() throws Exception {
		search("deep");
		assertEquals(List.of("Deep Bass.wav", "deep house.wav"), shown());
		search("");
		assertEquals(3, shown().size());
	}

	@Test
	void everyWordMustMatchIgnoringCase() throws Exception {
		search("DEEP house");
		assertEquals(List.of("deep house.wav"), shown());
		search("deep intro");
		assertEquals(List.of(), shown());
	}

	@Test
	void advancedRegexMatchesTheWholeTextAndBoundsApply() throws Exception {
		advanced("intro", Double.NaN);
		assertEquals(List.of(), shown(), "a part of the path does not match");
		advanced(".*/intro\\.wav", Double.NaN);
		assertEquals(List.of("Intro.wav"), shown());
		// A 1.5 s minimum drops the 1 s Deep Bass and keeps the 3 s and 2 s tones; String sorting
		// puts "Intro.wav" first because upper case sorts before lower case.
		advanced(null, 1.5);
		assertEquals(List.of("Intro.wav", "deep house.wav"), shown());
		MediaManagerFixture.edt(() -> {
			mm.table.resetSearchFilter();
			return null;
		});
		assertEquals(3, shown().size());
	}
}
