/*
 * Serializable item whose only state is a Tipo value naming its kind. Each enum's all() builds a
 * new array on every call, listing the constants in declaration order, the same order as values().
 * TipoBarra is declared here but no field of this class uses it.
 */
package pt.iol.tviplayer.android.model;

import java.io.Serializable;

public class ItemAreaPessoal implements Serializable{

	private static final long serialVersionUID = 1L;
	public enum Tipo {
		BARRA,
		NEWSLETTER, 
		PRIVACIDADE, 
		DADOSPESSOAIS, 
		CONTACTOS;
		
		public static Tipo[] all() {
			return new Tipo[] {BARRA, NEWSLETTER, PRIVACIDADE, DADOSPESSOAIS, CONTACTOS};
		}
	}

	public enum TipoBarra {
		DEFINICOES,
		PERFIL;

		public static TipoBarra[] all() {
			return new TipoBarra[] {DEFINICOES, PERFIL};
		}
	}
	
	public Tipo tipo;
	
	public Tipo getTipo(){
		return tipo;
	}
	
	public void setTipo(Tipo t){
		tipo = t;
	}
	
	public ItemAreaPessoal(Tipo t){
		setTipo(t);
	}
	
}
