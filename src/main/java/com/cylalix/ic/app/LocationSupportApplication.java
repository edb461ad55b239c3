/*
 * Application subclass that stores itself in a static field during onCreate, for getInstance, and
 * keeps the result of Location.getLocation() in a public field for other code.
 */
package com.cylalix.ic.app;

import com.baidu.frontia.FrontiaApplication;
import com.cylalix.ic.location.Location;

public class LocationSupportApplication extends FrontiaApplication {

    private static LocationSupportApplication instance;
    public Location location;

    public static LocationSupportApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        location = Location.getLocation();
    }
}
