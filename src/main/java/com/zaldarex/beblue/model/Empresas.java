/*
 * Read-only company record carrying its offers, passed between screens as a Serializable extra
 * named "empresa".
 */
package com.zaldarex.beblue.model;

import java.io.Serializable;
import java.util.List;

/** Empresa com suas ofertas; distancia vem em metros, calculada pelo servidor. */
public class Empresas implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    private String nomeFantasia;
    private double latitude;
    private double longitude;
    /**
     * Absent values stay 0.0. The details test gives 1534 and expects "1,53 km" under pt-BR.
     */
    private double distancia;
    private String website;
    private String telefone1;
    private String logo;
    /**
     * Ofertas is Serializable too, so the list travels with the company.
     */
    private List<Ofertas> ofertas;

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistancia() {
        return distancia;
    }

    public String getWebsite() {
        return website;
    }

    public String getTelefone1() {
        return telefone1;
    }

    public String getLogo() {
        return logo;
    }

    public List<Ofertas> getOfertas() {
        return ofertas;
    }
}
