/*
 * Plain stand-in for one AppMetrica profile attribute value (see YandexMetrica.java).
 */
package com.yandex.metrica.profile;

public class UserProfileUpdate {

    public final String name;
    public final Object value;

    UserProfileUpdate(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
