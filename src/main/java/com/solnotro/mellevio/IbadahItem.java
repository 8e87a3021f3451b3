/*
 * Holds one worship entry: database ID, label and checked flag; the two-argument constructor
 * leaves the ID null.
 */
package com.solnotro.mellevio;

public class IbadahItem {
    Integer ID_ibadah;
    String labelIbadah;
    boolean stat;
    
    public IbadahItem(String l, boolean s) {
        labelIbadah = l;
        stat = s;
    }
    public IbadahItem(Integer ID, String l, boolean s) {
        ID_ibadah = ID;
        labelIbadah = l;
        stat = s;
    }
}
