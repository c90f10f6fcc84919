/*
 * Plain stand-in for AppMetrica's gender attribute (see YandexMetrica.java). Called members only.
 */
package com.yandex.metrica.profile;

public class GenderAttribute {

    public enum Gender { MALE, FEMALE }

    public UserProfileUpdate withValue(Gender value) {
        return new UserProfileUpdate("gender", value);
    }
}
