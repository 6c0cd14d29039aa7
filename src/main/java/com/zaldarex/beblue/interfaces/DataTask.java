/*
 * Contract for the work ExecuteTask runs in the background, given a Context and one optional
 * parameter.
 */
package com.zaldarex.beblue.interfaces;

import android.content.Context;

import java.io.IOException;

/**
 * Trabalho que o ExecuteTask roda fora da thread principal. Recebe o que foi passado ao execute()
 * (ou null) e devolve um vetor cujo primeiro elemento é o JSON da resposta do servidor.
 */
public interface DataTask {
    /**
     * IOException is the only failure ExecuteTask catches and turns into its no-server notice.
     */
    String[] executar(Context context, Object parametros) throws IOException;
}
