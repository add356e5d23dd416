/*
 * One saved entry of a user's list, mapped from the id, titulo, capa, capa2, tipo, tituloPrograma
 * and duracao keys. There are no setters, so its values stay as constructed or parsed. Its id is
 * the key MyListDTO uses in its lookup maps.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

public class MyListMultimedia {

	@SerializedName("id") private String id;

	@SerializedName("titulo") private String title;

	@SerializedName("capa") private String capa;

	@SerializedName("capa2") private String capa2;

	@SerializedName("tipo") private String tipo;

	@SerializedName("tituloPrograma") private String programTitle;

	@SerializedName("duracao") private int duration;

	/**
	 * Leaves programTitle null and duration 0, which suits entries with no parent program or
	 * length.
	 */
	public MyListMultimedia(String id, String title, String capa, String capa2, String tipo) {
		this.id = id;
		this.title = title;
		this.capa = capa;
		this.capa2 = capa2;
		this.tipo = tipo;
	}

	/**
	 * Sets every field, including the second cover image and the parent program's title and
	 * duration.
	 */
	public MyListMultimedia(String id, String title, String capa, String capa2, String tipo, String programTitle, int duration) {
		this.id = id;
		this.title = title;
		this.capa = capa;
		this.capa2 = capa2;
		this.tipo = tipo;
		this.programTitle = programTitle;
		this.duration = duration;
	}

	/**
	 * Same as the full constructor but without capa2, which stays null. Note that here capa is
	 * followed directly by tipo.
	 */
	public MyListMultimedia(String id, String title, String capa, String tipo, String programTitle, int duration) {
		this.id = id;
		this.title = title;
		this.capa = capa;
		this.tipo = tipo;
		this.programTitle = programTitle;
		this.duration = duration;
	}

	public String getCapa() {
		return capa;
	}

	public String getCapa2() {
		return capa2;
	}

	public int getDuration() {
		return duration;
	}

	public String getId() {
		return id;
	}

	public String getProgramTitle() {
		return programTitle;
	}

	public String getTipo() {
		return tipo;
	}

	public String getTitle() {
		return title;
	}
}
