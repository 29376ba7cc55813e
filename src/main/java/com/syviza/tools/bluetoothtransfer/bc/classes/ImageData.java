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

    /** Two entries for the same file are equal, so a list of them can be asked whether it holds a file's entry. */
    @Override
    public boolean equals(Object other) {
        return other instanceof ImageData && java.util.Objects.equals(path, ((ImageData) other).path);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(path);
    }
}
