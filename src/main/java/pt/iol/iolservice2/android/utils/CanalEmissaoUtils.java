/*
 * Filters a raw list of channel entries, keeping in order only those flagged for the app menu that
 * have a non-empty channel id.
 */
package pt.iol.iolservice2.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.CanalEmissao;

public abstract class CanalEmissaoUtils {

    public static List filterMenuAppChannels(List list)
    {
        List res = new ArrayList<>();

        for (CanalEmissao emissao: (List<CanalEmissao>)list)
        {
            // TextUtils.isEmpty rejects both null and empty ids.
            if (emissao.isMenuApp() && !TextUtils.isEmpty(emissao.getIdCanal()))
            {
                res.add(emissao);
            }
        }

        return res;
    }
}
