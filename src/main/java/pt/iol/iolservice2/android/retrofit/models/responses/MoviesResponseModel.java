/*
 * Holds the Programa list read from elementos or passed to the constructor. The field is public,
 * and the getter returns that same list rather than a copy. Unlike the other wrapper, no title
 * normalisation is applied here.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Programa;

public class MoviesResponseModel {

	@SerializedName("elementos")
	public List<Programa> movies;

	public MoviesResponseModel(List<Programa> movies) {
		this.movies = movies;
	}

	public List<Programa> getMovies() {
		return movies;
	}
}
