/*
 * Serializable search-result item whose Tipo decides which fields are filled. VIDEO items carry a
 * Multimedia. PROGRAMAS items carry a list. TITULO_PROGRAMA and TITULO_VIDEO items carry a text
 * plus a title. ATUALIZAR and AD items carry only their kind. Each constructor sets the tipo that
 * matches the fields it fills, and equals compares the field that goes with the argument's tipo.
 */
package pt.iol.tviplayer.android.model;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;

public class ItemPesquisa implements Serializable{

	private static final long serialVersionUID = 1L;
	public enum Tipo {
		TITULO_PROGRAMA, 
		PROGRAMAS, 
		TITULO_VIDEO, 
		VIDEO,
		ATUALIZAR,
		AD;

		public static Tipo[] all() {
			return new Tipo[] {TITULO_PROGRAMA, PROGRAMAS, TITULO_VIDEO, VIDEO, ATUALIZAR, AD};
		}
	}
	
	public Tipo tipo;
	public String texto;
	public List programas;
	public Multimedia video;
	public String tituloPrograma, tituloVideo;

	public Multimedia getVideo(){
		return video;
	}
	
	public List getProgramas(){
		return programas;
	}
	
	public String getTexto(){
		return texto;
	}
	
	public Tipo getTipo(){
		return tipo;
	}
	
	/**
	 * The branch is chosen by the argument's tipo, not this item's. Title rows compare their
	 * matching title strings, and VIDEO rows defer to Multimedia.equals. PROGRAMAS, ATUALIZAR and
	 * AD rows are never equal, even to themselves, and null returns false.
	 */
	public boolean equals(Object object){
		if (object == null)
			return false;
		ItemPesquisa pesquisa =  ((ItemPesquisa)object);
		if(pesquisa.getTipo() == Tipo.TITULO_PROGRAMA){
			return pesquisa.getTituloPrograma().equals(this.getTituloPrograma());
		}else if(pesquisa.getTipo() == Tipo.TITULO_VIDEO){
			return pesquisa.getTituloVideo().equals(this.getTituloVideo());
		}else if(pesquisa.getTipo() == Tipo.VIDEO){
			return pesquisa.getVideo().equals(this.getVideo());
		}
		return false;
	}
	
	public String getTituloPrograma(){
		return tituloPrograma;
	}
	
	public String getTituloVideo(){
		return tituloVideo;
	}
	
	public void setVideo(Multimedia v){
		video = v;
	}
	
	public void setProgramas(List p){
		programas = p;
	}
	
	public void setTexto(String s){
		texto = s;
	}
	
	public void setTipo(Tipo t){
		tipo = t;
	}
	
	public void setTituloPrograma(String s){
		tituloPrograma = s;
	}
	
	public void setTituloVideo(String s){
		tituloVideo = s;
	}

	public ItemPesquisa(Multimedia c){
		setVideo(c);
		setTipo(Tipo.VIDEO);
	}
	
	/**
	 * The raw List is stored as given and is not checked or copied.
	 */
	public ItemPesquisa(List p){
		setProgramas(p);
		setTipo(Tipo.PROGRAMAS);
	}
	
	/**
	 * The title goes to tituloPrograma only for TITULO_PROGRAMA. Any other tipo, not just
	 * TITULO_VIDEO, stores it in tituloVideo. For example, ("x", "Vídeos", AD) fills tituloVideo
	 * with "Vídeos".
	 */
	public ItemPesquisa(String s, String ti, Tipo t){
		setTexto(s);
		setTipo(t);
		if(t.ordinal() == Tipo.TITULO_PROGRAMA.ordinal()){
			setTituloPrograma(ti);
		}else{
			setTituloVideo(ti);
		}
	}
	
	public ItemPesquisa(Tipo t){
		setTipo(t);
	}
}
