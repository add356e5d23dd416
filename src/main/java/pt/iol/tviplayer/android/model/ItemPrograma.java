/*
 * Serializable row for a program listing, holding a HEADER, CONTENT or FOOTER kind. CONTENT rows
 * hold a group of programs, either old-model Programa objects in programas or NewProgramModel
 * objects in newPrograms. The title is taken from the group's first element, and letra holds the
 * grouping letter. HEADER rows hold a title and derive the letter as its first character
 * upper-cased.
 */
package pt.iol.tviplayer.android.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.NewProgramModel;

/**
 * The suppression covers toUpperCase() being called without an explicit Locale in the constructors
 * below.
 */
@SuppressLint("DefaultLocale")
public class ItemPrograma implements Serializable{

	private static final long serialVersionUID = 1L;

	// Enum Tipo - Header, Content and Footer
	public enum Tipo {
		HEADER, 
		CONTENT,
		FOOTER;

		public static Tipo[] all() {
			return new Tipo[] {HEADER, CONTENT, FOOTER};
		}
	}

	// Declaration of variables
	public Tipo tipo;
	public String titulo, letra;
	public List programas;
	public List newPrograms;

	public List getNewPrograms() {
		return newPrograms;
	}

	public void setNewPrograms(List newPrograms) {
		this.newPrograms = newPrograms;
	}

	// Exclusive getters
	public String getLetra(){
		return letra;
	}

	/**
	 * Returns the same titulo field that setTitulo writes.
	 */
	public String getTitulo2(){
		return titulo;
	}

	public List getProgramas(){
		return programas;
	}

	public Tipo getTipo(){
		return tipo;
	}

	// Exclusive setters
	public void setLetra(String string){
		letra = string;
	}

	public void setTitulo(String string){
		titulo = string;
	}

	public void setProgramas(List group){
		programas = group;
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}

	/**
	 * tit must be non-empty, or charAt(0) throws. For example, "novela" gives titulo "novela" and
	 * letra "N".
	 */
	public ItemPrograma(String tit){
		setTitulo(tit);
		setTipo(Tipo.HEADER);
		setLetra(Character.toString(tit.charAt(0)).toUpperCase());
	}

	/**
	 * group must be non-empty and its first element must be a Programa, because that element
	 * supplies the title. The letter is then derived from that title, so "Jornal" gives "J".
	 */
	public ItemPrograma(List group){
		setProgramas(group);
		setTitulo(((Programa)group.get(0)).getTitulo());
		setTipo(Tipo.CONTENT);
		setLetra(Character.toString(titulo.charAt(0)).toUpperCase());
	}

	public ItemPrograma(Tipo tipo) {
		setTipo(tipo);
	}

	/**
	 * The letter is supplied by the caller instead of being derived from the title. The group has
	 * the same non-empty Programa requirement as above.
	 */
	public ItemPrograma(String letter, List group) {
		setProgramas(group);
		setTitulo(((Programa)group.get(0)).getTitulo());
		setTipo(Tipo.CONTENT);
		setLetra(letter);
	}

	/**
	 * Fills newPrograms and leaves programas null. The first element must be a NewProgramModel,
	 * and the boolean only selects this overload.
	 */
	public ItemPrograma(String letter, List newPrograms, boolean isNewModel) {
		setNewPrograms(newPrograms);
		setTitulo(((NewProgramModel)newPrograms.get(0)).getTitle());
		setTipo(Tipo.CONTENT);
		setLetra(letter);
	}

}
