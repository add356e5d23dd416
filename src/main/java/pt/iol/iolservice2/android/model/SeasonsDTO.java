/*
 * Serializable wrapper around a list of Season objects, mapped from the JSON key elementos.
 */
package pt.iol.iolservice2.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SeasonsDTO implements Serializable {

	@SerializedName("elementos")
	private List<Season> seasons;
	
	public SeasonsDTO() {
		seasons = new LinkedList<Season>();
	}
	
	public void addSeason(Season s) {
		seasons.add(s);
	}
	
	public List<Season> getSeasons() {
		return seasons;
	}
	
	/**
	 * Replaces the contents in place, so the held list object stays the same. When this DTO was
	 * built with the list constructor, it is the caller's own list that gets cleared and refilled.
	 */
	public void setAllSeasons(List<Season> list) {
		this.seasons.clear();
		this.seasons.addAll(list);
	}
	
	public SeasonsDTO(List<Season> seasons) {
		this.seasons = seasons;
	}
	
}
