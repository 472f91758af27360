/*
 * Data holder for one notification; the adapter shows Text and CreatedAt.
 */
package com.obvevo.europeandatingsite;

public class Notification {
    public String Text;
    public String ClickType;
    public String ClickValue;
    public String CreatedAt;
}
