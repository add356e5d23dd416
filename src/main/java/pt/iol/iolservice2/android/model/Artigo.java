/*
 * Holds an article's fields, filled one at a time through setters, on top of what ItemBase
 * carries. Serializing an article also serializes its autor, video, galerias and each related
 * article, so each of those must be serializable too, or writeObject throws
 * NotSerializableException.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * An article. Id, title, path, date and capa come from ItemBase.
 */
public class Artigo extends ItemBase implements Serializable {

	/**
	 * Fixed serialization version id; changing it makes articles serialized earlier fail to read
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String conteudo;
	private String fonte;
	private String texto;
	private String primeiraPalavraChave;
	private String palavraChaveControlo;
	private String visitas;
	private Autor autor;
	private Video video;
	private Galeria galerias;
	/**
	 * A raw list, so the type of its elements is not checked and readers must cast.
	 */
	private List artigosRelacionados;

	/**
	 * This is the only getter the class adds; its other fields can be set here but not read back.
	 */
	public String getConteudo() {
		return conteudo;
	}

	public void setConteudo(String conteudo) {
		this.conteudo = conteudo;
	}

	public void setFonte(String fonte) {
		this.fonte = fonte;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public void setPrimeiraPalavraChave(String primeiraPalavraChave) {
		this.primeiraPalavraChave = primeiraPalavraChave;
	}

	public void setPalavraChaveControlo(String palavraChaveControlo) {
		this.palavraChaveControlo = palavraChaveControlo;
	}

	public void setVisitas(String visitas) {
		this.visitas = visitas;
	}

	public void setAutor(Autor autor) {
		this.autor = autor;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public void setGalerias(Galeria galerias) {
		this.galerias = galerias;
	}

	public void setArtigosRelacionados(List artigosRelacionados) {
		this.artigosRelacionados = artigosRelacionados;
	}
}
