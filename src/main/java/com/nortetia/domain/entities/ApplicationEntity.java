/*
 * Mutable holder for an application's package name, label and icon bytes, each null until its
 * setter runs; setIcon keeps the array reference it is given, without copying it.
 */
package com.nortetia.domain.entities;

public class ApplicationEntity {
    private String packageName;
    private String labelName;
    private byte[] icon;

    public String getPackage() {
        return packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return labelName;
    }

    public void setLabel(String label) {
        this.labelName = label;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }


}
