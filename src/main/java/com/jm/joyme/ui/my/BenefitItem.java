/*
 * Holds one benefit row's icon resource id, title and description; the constructor sets them once
 * and callers read the public final fields directly.
 */
package com.jm.joyme.ui.my;

/** One VIP benefit row: icon, title and description. */
public class BenefitItem {
    public final int iconRes;
    public final String title;
    public final String description;

    public BenefitItem(int iconRes, String title, String description) {
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
    }
}
