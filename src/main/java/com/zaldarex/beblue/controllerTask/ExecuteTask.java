/*
 * Runs a DataTask off the main thread and returns its result to a DelegateTask on the main thread.
 * doInBackground passes the first execute() argument to the DataTask. An IOException becomes a
 * null result, which onPostExecute turns into a toast instead of a callback. lerUrl is the shared
 * blocking GET that the DataTasks call from doInBackground.
 */
package com.zaldarex.beblue.controllerTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zaldarex.beblue.interfaces.DataTask;
import com.zaldarex.beblue.interfaces.DelegateTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Roda um DataTask em segundo plano e entrega o resultado ao DelegateTask na thread principal.
 * Sem resposta do servidor, só avisa o usuário: o delegate não é chamado.
 */
public class ExecuteTask extends AsyncTask<Object, Void, String[]> {

    private DataTask dataTask;
    private DelegateTask delegateTask;
    private Context context;

    public ExecuteTask(DataTask dataTask, DelegateTask delegateTask, Context context) {
        this.dataTask = dataTask;
        this.delegateTask = delegateTask;
        this.context = context;
    }

    @Override
    protected String[] doInBackground(Object... params) {
        try {
            // Only the first execute() argument reaches the DataTask; with no arguments it
            // receives null.
            return dataTask.executar(context, params.length > 0 ? params[0] : null);
        } catch (IOException e) {
            Log.e("ExecuteTask", "Erro ao acessar o servidor: " + e.getMessage());
            // null is the failure signal that onPostExecute checks.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String[] resultado) {
        if (resultado == null) {
            Toast.makeText(context, "Não foi possível conectar ao servidor.", Toast.LENGTH_LONG).show();
        } else {
            // The delegate's return value is ignored.
            delegateTask.retornoTask(resultado);
        }
    }

    /** Faz um GET e devolve o corpo da resposta. */
    public static String lerUrl(String url) throws IOException {
        // Blocking call; it must run off the main thread, as inside doInBackground.
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream corpo = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop. A 10000-byte body takes at
            // least three reads of at most 4096 bytes each.
            for (int n; (n = in.read(buffer)) > 0; ) {
                corpo.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return corpo.toString("UTF-8");
        } finally {
            // Closed in finally, so a failed read still releases the stream.
            in.close();
        }
    }
}
