/*
 * Immutable value holder; the constructor stores both strings unchecked, so either may be null.
 */
package com.Telnorex.model;

/**
 * A stop of a bus line: its stop id and its name.
 */
public class Bus {

    private final String code;
    private final String nom;

    public Bus(String code, String nom) {
        this.code = code;
        this.nom = nom;
    }

    public String getCode() { return this.code; }
    public String getNom() { return this.nom; }

}
