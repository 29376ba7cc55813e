package com.syviza.tools.bluetoothtransfer.bc.classes;

/**
 * One file found by a scanner: its row id, its path and whether the user selected it.
 */
public class ImageData {

    int id;
    String path;
    boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
