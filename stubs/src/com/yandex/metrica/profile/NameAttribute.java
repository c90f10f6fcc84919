/*
 * Plain stand-in for AppMetrica's name attribute (see YandexMetrica.java). Called members only.
 */
package com.yandex.metrica.profile;

public class NameAttribute {

    public UserProfileUpdate withValue(String value) {
        return new UserProfileUpdate("name", value);
    }
}
