// Stand-in for the Facebook SDK's Profile.
package com.facebook;

public class Profile {

    public int describeContents() {
        return 0;
    }
}
