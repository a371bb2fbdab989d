/*
 * Gives the chooser two separate instances of the same type class, selects index 0 and checks by
 * identity that the first instance becomes the chosen type.
 */
package com.dravivik.util.movie.plugin;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.dravivik.util.movie.MovieProducerType;
import com.dravivik.util.movie.image.ImageMovieProducerType;

import org.junit.jupiter.api.Test;

/**
 * Choosing the movie producer type in the movie generator's chooser.
 */
class MovieProducerTypeChoiceTest {

	@Test
	void choosingTheFirstTypeOfANewListAppliesIt() {
		MovieProducerType first = new ImageMovieProducerType();
		MovieProducerTypeChooser chooser = new MovieProducerTypeChooser();
		chooser.setMovieProducerTypes(new MovieProducerType[] { first, new ImageMovieProducerType() });
		// assertSame fails if the chooser returns the second instance, an equal copy, or nothing
		// at all.
		chooser.getComboBoxMovieProducerType().setSelectedIndex(0);
		assertSame(first, chooser.getMovieProducerType());
	}
}
