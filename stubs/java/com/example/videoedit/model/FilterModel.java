// Stand-in for the maker's edit module (com.example.videoedit): a filter list entry (name, checked).
package com.example.videoedit.model;

public class FilterModel {
    private String name;
    private boolean checked;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
