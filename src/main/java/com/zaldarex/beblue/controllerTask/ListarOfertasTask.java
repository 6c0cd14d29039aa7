/*
 * Builds the offers query from a map of parameters and returns the raw response body. Position is
 * always sent. The category and description filters are added only when their keys are present.
 */
package com.zaldarex.beblue.controllerTask;

import android.content.Context;

import com.vellelia.beblue.R;
import com.zaldarex.beblue.interfaces.DataTask;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET ofertas perto da posição dada, filtradas pelas categorias ("&tipo[]=3&tipo[]=7", já montado
 * pela MainActivity) e pela descrição, quando o mapa as tem. Responde {"empresas": [...]}.
 */
public class ListarOfertasTask implements DataTask {

    @Override
    public String[] executar(Context context, Object parametros) throws IOException {
        // The parameter must be a Map. A missing latitude or longitude is appended as the text
        // "null", because StringBuilder.append(Object) writes that for null.
        Map<?, ?> map = (Map<?, ?>) parametros;
        StringBuilder url = new StringBuilder(context.getString(R.string.url_servidor))
                .append("ofertas?latitude=").append(map.get("latitude"))
                .append("&longitude=").append(map.get("longitude"));
        if (map.containsKey("categorias")) {
            // Appended verbatim, so the value must already begin with "&".
            url.append(map.get("categorias"));
        }
        if (map.containsKey("descricao")) {
            // Encoded as UTF-8: "Café da" becomes "Caf%C3%A9+da", with é as two percent-escaped
            // bytes and the space as "+".
            url.append("&descricao=").append(URLEncoder.encode(map.get("descricao").toString(), "UTF-8"));
        }
        return new String[] { ExecuteTask.lerUrl(url.toString()) };
    }
}
