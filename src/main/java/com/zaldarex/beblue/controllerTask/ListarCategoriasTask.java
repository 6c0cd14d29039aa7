/*
 * Fetches the category list as raw JSON by a GET to the server base URL plus "categorias".
 */
package com.zaldarex.beblue.controllerTask;

import android.content.Context;

import com.vellelia.beblue.R;
import com.zaldarex.beblue.interfaces.DataTask;

import java.io.IOException;

/** GET categorias: a lista de categorias em JSON. */
public class ListarCategoriasTask implements DataTask {

    @Override
    public String[] executar(Context context, Object parametros) throws IOException {
        // The base string resource is concatenated as is, and the one-element array carries the
        // unparsed body.
        return new String[] { ExecuteTask.lerUrl(context.getString(R.string.url_servidor) + "categorias") };
    }
}
