// Stand-in for the Google+ person model from play-services-plus (not served by any registry):
// only the members this project calls. No instance exists here since nobody signs in (PlusClient).
package com.google.android.gms.plus.model.people;

public interface Person {

    interface Name {
        String getGivenName();

        String getFamilyName();

        String getMiddleName();
    }

    interface Image {
        String getUrl();
    }

    final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;

        private Gender() {
        }
    }

    String getId();

    Name getName();

    Image getImage();

    boolean hasGender();

    int getGender();
}
