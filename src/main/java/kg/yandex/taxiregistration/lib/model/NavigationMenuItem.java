/*
 * Plain holder for one navigation menu entry: an enum id, an icon resource, a label and a value,
 * each with its own colour, all set once through the constructor.
 */
package kg.yandex.taxiregistration.lib.model;

public class NavigationMenuItem {
    public enum ID {
        CARD,
        MY_ADS,
        WRITE_TO_YAROS,
        EXIT,
        BALANS
    }

    public ID id;
    public int iconResourceId;
    public String name;
    public String value;
    public int colorName;
    public int colorValue;

    public NavigationMenuItem(ID id, int iconRes, String name, String value, int colorName, int colorValue) {
        this.id = id;
        this.iconResourceId = iconRes;
        this.name = name;
        this.value = value;
        this.colorName = colorName;
        this.colorValue = colorValue;
    }
}
