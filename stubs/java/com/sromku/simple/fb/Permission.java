// Stand-in for the Simple Facebook library (com.sromku.simple.fb): the Facebook permissions the
// app asks for at login, each with its Graph name and whether it is a read or a publish permission.
package com.sromku.simple.fb;

public enum Permission {
    USER_STATUS("user_status", false),
    USER_LIKES("user_likes", false),
    PUBLISH_ACTION("publish_actions", true);

    private final String valor;
    private final boolean publicacion;

    Permission(String valor, boolean publicacion) {
        this.valor = valor;
        this.publicacion = publicacion;
    }

    /** Name of the permission in the Graph API. */
    public String getValue() {
        return valor;
    }

    /** True for a publish permission, false for a read one. */
    public boolean esPublicacion() {
        return publicacion;
    }
}
