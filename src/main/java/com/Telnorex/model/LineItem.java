/*
 * Holds a line id with its two direction labels. The constructor takes direction a, then direction
 * r, then the id, and the getters return them unchanged.
 */
package com.Telnorex.model;

public class LineItem{

    private final String lineId;
    private final String aDir;
    private final String rDir;

    public LineItem(String direction_a, String direction_r, String lineId){
        this.lineId = lineId;
        this.aDir = direction_a;
        this.rDir = direction_r;
    }
    public String getLineId() { return this.lineId; }
    public String getaDir() { return this.aDir; }
    public String getrDir() { return this.rDir; }

}
