/*
 * Immutable value holder; the constructor stores both strings unchecked, so either may be null.
 */
package com.Telnorex.model;

/**
 * A drawer menu entry: its title and the telnorex:// address it opens.
 */
public class HideMenuItem {

    private final String nom;
    private final String url;

    public HideMenuItem(String nom, String url) {
        this.nom = nom;
        this.url = url;
    }

    public String getNom() { return this.nom; }
    public String getUrl() { return this.url; }

}
