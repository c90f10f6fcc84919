/*
 * Plain stand-in for AppMetrica's user profile (see YandexMetrica.java): a list of attribute
 * updates. Called members only.
 */
package com.yandex.metrica.profile;

import java.util.ArrayList;
import java.util.List;

public class UserProfile {

    public final List<UserProfileUpdate> updates;

    private UserProfile(List<UserProfileUpdate> updates) {
        this.updates = updates;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<UserProfileUpdate> updates = new ArrayList<>();

        public Builder apply(UserProfileUpdate update) {
            updates.add(update);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(updates);
        }
    }
}
