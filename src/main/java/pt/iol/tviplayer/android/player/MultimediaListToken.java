/*
 * Gson type token for deserializing JSON into a list of Multimedia.
 */
package pt.iol.tviplayer.android.player;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;

class MultimediaListToken extends TypeToken<List<Multimedia>> {}
