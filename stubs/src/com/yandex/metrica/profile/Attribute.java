/*
 * Plain stand-in for AppMetrica's profile attributes (see YandexMetrica.java). Called members only.
 */
package com.yandex.metrica.profile;

public class Attribute {

    public static NameAttribute name() {
        return new NameAttribute();
    }

    public static GenderAttribute gender() {
        return new GenderAttribute();
    }
}
