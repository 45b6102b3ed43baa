/*
 * Holds two int icon values, a line label, two direction strings and an extreme-line string. The
 * constructor sets every field once and the getters only read them.
 */
package com.Telnorex.model;

public class ActionItem {

    private int icon;
    private int iconHd;
    private String ligne;
    private String direction1;
    private String direction2;
    private String ligneExtrem;

    /**
     * The first int argument becomes iconHd and the second becomes icon, the reverse of the field
     * order above, so callers must pass the HD value first.
     */
    public ActionItem(int iconHd,int icon, String ligne, String direction1, String direction2, String ligneExtrem) {
        this.icon = icon;
        this.iconHd =iconHd;
        this.ligne = ligne;
        this.direction1 = direction1;
        this.direction2 = direction2;
        this.ligneExtrem = ligneExtrem;
    }

    public String getDirection1() { return this.direction1; }

    public String getDirection2() { return this.direction2; }

    public int getIcon() {
        return this.icon;
    }

    public int getIconHd() {
        return this.iconHd;
    }

    public String getLigne() { return this.ligne; }

    public String getLigneExtrem() { return this.ligneExtrem; }

	
	
}
