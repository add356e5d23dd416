/*
 * Holds a user's saved list, split into videos and programas, together with the profile id, user
 * id and date parsed from JSON. Two id-keyed LinkedHashMaps give fast lookups and are built from
 * the lists. The add methods keep each list and its map in step. getVideosMap and getProgramasMap
 * build the maps on first use, but getVideo and getPrograma return null until some call has built
 * them.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyListDTO {

	/**
	 * New instances start with empty lists; the add methods still recreate a list if it has become
	 * null.
	 */
	@SerializedName("videos") List<MyListMultimedia> videos = new ArrayList<>();
	@SerializedName("programas") List<MyListMultimedia> programas = new ArrayList<>();

	@SerializedName("PerfilId") String PerfilId;

	@SerializedName("UserId") String UserId;

	@SerializedName("date") long date;

	/**
	 * Keyed by each entry's id; LinkedHashMap keeps list order, and a repeated id keeps the last
	 * entry put.
	 */
	Map<String, MyListMultimedia> videosMap;

	Map<String, MyListMultimedia> programasMap;

	public MyListDTO(){}

	public void addPrograma(String id, MyListMultimedia mlm){
		if (programas == null) {
			programas = new ArrayList<>();
		}
		programas.add(mlm);

		// If the map does not exist yet, rebuilding both maps from the lists already picks up mlm.
		// In that case the key is mlm.getId() rather than the id argument, so the two should
		// match.
		if (programasMap == null) {
			convertListsToMaps();
		} else {
			programasMap.put(id, mlm);
		}
	}

	public void addVideo(String id, MyListMultimedia mlm){
		if (videos == null) {
			videos = new ArrayList<>();
		}
		videos.add(mlm);

		if (videosMap == null) {
			convertListsToMaps();
		} else {
			videosMap.put(id, mlm);
		}
	}

	/**
	 * Rebuilds both maps from scratch out of the current lists. Entries put into the lists other
	 * than through addVideo/addPrograma after the last rebuild are only in the lists until this
	 * runs again.
	 */
	public void convertListsToMaps(){
		videosMap = new LinkedHashMap<>();
		programasMap = new LinkedHashMap<>();

		// Both lists must be non-null when this runs; each loop dereferences its list directly.
		for (MyListMultimedia m : videos) {
			videosMap.put(m.getId(), m);
		}

		for (MyListMultimedia m : programas) {
			programasMap.put(m.getId(), m);
		}

	}

	public long getDate() {
		return date;
	}

	public String getPerfilId() {
		return PerfilId;
	}

	/**
	 * Never builds the map. Before the first build this returns null even when the list holds an
	 * entry with that id.
	 */
	public MyListMultimedia getPrograma(String id){
		if (programasMap != null) {
			return programasMap.get(id);
		} else {
			return null;
		}
	}

	public List<MyListMultimedia> getProgramas() {
		return programas;
	}

	/**
	 * Builds both maps on first use and returns the live map, so changes to it are visible to
	 * getPrograma.
	 */
	public Map<String, MyListMultimedia> getProgramasMap() {
		if (programasMap == null) {
			convertListsToMaps();
		}
		return programasMap;
	}

	public String getUserId() {
		return UserId;
	}

	public MyListMultimedia getVideo(String id){
		if (videosMap != null) {
			return videosMap.get(id);
		} else {
			return null;
		}
	}

	public List<MyListMultimedia> getVideos() {
		return videos;
	}

	public Map<String, MyListMultimedia> getVideosMap() {
		if (videosMap == null) {
			convertListsToMaps();
		}
		return videosMap;
	}


}
