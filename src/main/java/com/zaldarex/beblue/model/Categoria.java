/*
 * Read-only category record; id is boxed, so it stays null when the data carries none.
 */
package com.zaldarex.beblue.model;

/** Categoria de ofertas, como o servidor a envia em JSON. */
public class Categoria {

    private Integer id;
    private String nome;

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
