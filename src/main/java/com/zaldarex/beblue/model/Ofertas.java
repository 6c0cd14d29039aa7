/*
 * Read-only offer record, Serializable so it can travel inside an Empresas extra.
 */
package com.zaldarex.beblue.model;

import java.io.Serializable;

/** Oferta de uma empresa; descricao vem em HTML. */
public class Ofertas implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The underscore name matches the key ofe_titulo in the company JSON.
     */
    private String ofe_titulo;
    private String descricao;
    private String imagem;

    public String getOfe_titulo() {
        return ofe_titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getImagem() {
        return imagem;
    }
}
